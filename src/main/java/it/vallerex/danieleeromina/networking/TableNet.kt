package it.vallerex.danieleeromina.networking

import android.content.Context
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.entities.Table
import org.json.JSONObject

/**
 * This class allows to make a network connection to get the table data from the server
 */
class TableNet(context: Context, token: String): AuthenticatedItemNet<Table>(context, token) {

    /**
     * The listener type is the one nested in AuthenticatedItemNet, not StaticItemNet. The request
     * carries the constructor's token.
     */
    fun getItem(listener: AuthenticatedItemNet.OnItemObtainedListener<Table>) {
        super.getItem(Config.API_BASE_URL + Config.API_ENDPOINT_TABLE, 0, listener)
    }

    /**
     * Builds the Table from the whole response object.
     */
    override fun newItem(jo: JSONObject): Table {
        return Table(jo)
    }

    companion object {
        val TAG = TableNet::class.java.simpleName
    }
}
