/*
 * Builds the table screen from the user stored in the application's token, choosing between two
 * layouts based on the remote setting for showing tables. When that setting is on, the title gets
 * the user's name and surname, and the table name from the token is shown. An authenticated
 * TableNet request then fetches the Table details and, once they arrive, replaces the table name
 * and shows the list of people. When the setting is off, a disabled title is shown and both detail
 * views are hidden. The binding is captured by the callback, which writes to it after the view has
 * been returned.
 */
package it.vallerex.danieleeromina.ui.table

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.android.volley.VolleyError
import it.vallerex.danieleeromina.DeRApplication
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.databinding.FragmentTableBinding
import it.vallerex.danieleeromina.entities.Table
import it.vallerex.danieleeromina.networking.AuthenticatedItemNet
import it.vallerex.danieleeromina.networking.TableNet

class TableFragment : Fragment() {
    companion object {
        val TAG = "TableFragment"
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentTableBinding.inflate(inflater, container, false)

        // Name
        val user = (activity?.application as DeRApplication).token?.user

        // Throws if the fragment is not attached to an activity.
        val app = activity!!.application as DeRApplication
        if(app.remoteSettings.showTableEnabled) {
            // Table enabled: show user name and table details
            binding.tableTitle.text = String.format(
                    getString(R.string.table_title),
                    user?.name,
                    user?.surname
            )
            // Shows the token's table name while the request is pending, and keeps it if the
            // request fails.
            binding.tableName.text = user?.table

            // Get details from endpoint
            TableNet(context!!, app.token!!.token).getItem(object : AuthenticatedItemNet.OnItemObtainedListener<Table> {
                override fun OnItemObtained(item: Table) {
                    // Activity must exist
                    if (activity == null)
                        return

                    binding.tableName.text = item.table
                    binding.tablePeople.visibility = View.VISIBLE
                    // Joins the footer label, one space and the printable people list.
                    binding.tablePeople.text = getString(R.string.table_footer) + " " + item.getPeoplePrintableList()
                }

                // On failure the error is only logged, so the people view stays in its layout
                // default.
                override fun OnError(error: VolleyError) {
                    Log.e(TAG, error.toString())
                }
            })
        }else{
            // Table disabled: show disabled title, hide table details
            binding.tableTitle.text = getString(R.string.table_title_disabled)
            // GONE removes the views from the layout rather than leaving empty space.
            binding.tableName.visibility = View.GONE
            binding.tablePeople.visibility = View.GONE
        }

        // Return the fragment view/layout
        return binding.getRoot()
    }
}
