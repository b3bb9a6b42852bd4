/*
 * Shows whether the user will be present and lets them answer Yes or No, with notes on Yes.
 * onCreateView builds a PresenceNet from the application's token, shows the answer cached by
 * SharedPreferencesManager, and asks the server only when nothing is cached. The Yes and No
 * buttons store the choice in presenceToggleStatus. Submit reads that choice and posts it, then
 * caches and shows the server's reply, so a Yes or No click must come before submit.
 */
package it.vallerex.danieleeromina.ui.presence

import android.animation.LayoutTransition
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.VolleyError
import it.vallerex.danieleeromina.DeRApplication
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.databinding.FragmentPresenceBinding
import it.vallerex.danieleeromina.entities.Presence
import it.vallerex.danieleeromina.networking.AuthenticatedItemNet
import it.vallerex.danieleeromina.networking.PresenceNet
import it.vallerex.danieleeromina.utils.SharedPreferencesManager

class PresenceFragment : Fragment() {
    companion object {
        private const val TAG = "PresenceFragment"
    }
    /**
     * Null until Yes or No is clicked, then holds the latest choice for the submit listener.
     */
    private var presenceToggleStatus: Boolean? = null

    private lateinit var presenceNet : PresenceNet

    private lateinit var binding: FragmentPresenceBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Create networking
        val token = (activity!!.application as DeRApplication).token!!
        // Needs a token already set on DeRApplication; the `!!` throws if it is null.
        presenceNet = PresenceNet(context!!, token.token)

        // Inflate the layout for this fragment
        binding = FragmentPresenceBinding.inflate(inflater, container, false)

        // Enable animations on layout changes
        binding.presenceButtonsContainer.getLayoutTransition().enableTransitionType(
            LayoutTransition.CHANGING)

        // Load and show the presence
        val p = SharedPreferencesManager.loadPresence(context!!)
        // The cached answer is shown at once; null shows the unanswered Yes/No question.
        showPresence(p)

        // Remote load
        if(p == null) {
            // The server is asked only when nothing is cached, so a cached answer is not refreshed
            // from the server here.
            binding.progress.visibility = View.VISIBLE
            presenceNet.getList(object : AuthenticatedItemNet.OnItemListObtainedListener<Presence> {
                override fun OnItemListObtained(items: ArrayList<Presence>?, page: Int, more: Boolean) {
                    binding.progress.visibility = View.GONE
                    // Only the first item is used and cached; an empty or null list keeps the
                    // question showing.
                    if (items != null && items.size > 0) {
                        SharedPreferencesManager.savePresence(presenceNet.context, items.get(0))
                        showPresence(items.get(0))
                    } else {
                        showPresence(null)
                    }
                }

                override fun OnError(error: VolleyError) {
                    binding.progress.visibility = View.GONE
                    // On failure the question shown by showPresence above stays visible, and
                    // nothing is cached.
                    Log.e(TAG, "Unable to obtain user presence answer")
                }
            })
        }

        // Submit button
        binding.presenceSumbit.setOnClickListener {
            // The `!!` throws unless a Yes or No click has set presenceToggleStatus.
            sendPresence(Presence(presenceToggleStatus!!, binding.presenceNotes.text.toString()))
        }

        // Yes / No buttons
        binding.presenceYes.setOnClickListener {
            onPresenceButtonClicked(true)
        }
        binding.presenceNo.setOnClickListener {
            onPresenceButtonClicked(false)
        }

        return binding.root
    }

    /**
     * Restyles the pair so the chosen button gets the primary background and twice the weight.
     * Both widths are 0, so Yes clicked gives Yes 2/3 of the row and No 1/3. The CHANGING
     * transition enabled in onCreateView animates this resize.
     */
    private fun onPresenceButtonClicked(present: Boolean) {
        binding.presenceYes.setBackgroundResource(
            if (present)
                R.drawable.button_background
            else
                R.drawable.button_background_secondary)
        binding.presenceNo.setBackgroundResource(
            if (present)
                R.drawable.button_background_secondary
            else
                R.drawable.button_background)
        binding.presenceYes.layoutParams = LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, if (present)2f else 1f)
        binding.presenceNo.layoutParams = LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, if (present)1f else 2f)
        // Notes can only be typed for a Yes answer.
        binding.presenceNotes.visibility = if(present) View.VISIBLE else View.GONE
        presenceToggleStatus = present
        // Show the answering controls
        binding.presenceAnswerAnswering.visibility = View.VISIBLE
    }

    private fun sendPresence(p: Presence) {
        binding.progress.visibility = View.VISIBLE
        presenceNet.postItem(object : AuthenticatedItemNet.OnItemPostedListener<Presence> {
            override fun OnItemPosted(rp: Presence) {
                binding.progress.visibility = View.GONE
                // Caching the server's reply lets the next onCreateView show it without a network
                // call; the network's context stays when the guest has left this screen.
                SharedPreferencesManager.savePresence(presenceNet.context, rp)
                showPresence(rp)
            }

            override fun OnError(error: VolleyError) {
                binding.progress.visibility = View.GONE
                // The message may be null, in which case an empty string is logged.
                Log.e(TAG, error.message ?:"")
                // Nothing is cached on failure, so the choice and notes remain and the user can
                // submit again.
                Toast.makeText(presenceNet.context, R.string.presence_error, Toast.LENGTH_SHORT).show()
            }

        }, p)
    }

    /**
     * Exactly one of the three answer panels is made visible. Only the answered branch hides the
     * notes; the null branch leaves their visibility unchanged.
     */
    private fun showPresence(p: Presence?) {
        if (p == null) {
            // No presence present yet. Show the Yes/No question
            binding.presenceAnswerUnanswered.visibility = View.VISIBLE
            binding.presenceAnswerAnsweredYes.visibility = View.GONE
            binding.presenceAnswerAnsweredNo.visibility = View.GONE
        } else {
            // Show either the Yes or No answer.
            binding.presenceAnswerUnanswered.visibility = View.GONE
            binding.presenceAnswerAnsweredYes.visibility = if(p.willBePresent) View.VISIBLE else View.GONE
            binding.presenceAnswerAnsweredNo.visibility = if(p.willBePresent) View.GONE else View.VISIBLE
            binding.presenceNotes.visibility = View.GONE
        }
    }
}
