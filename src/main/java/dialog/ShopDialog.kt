/*
 * Builds a purchase prompt from the activity's view model. It shows the product's title, or a
 * fallback string when no product is found, and uses its formatted one-time price as the message.
 * It must be hosted by MainActivity, since the cast throws otherwise.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity

/** Offers the shop product (MainViewModel.findShopProduct) with its price; Buy starts the purchase. */
class ShopDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity() as MainActivity
        val model = activity.viewModel
        val product = model?.findShopProduct()
        return AlertDialog.Builder(activity)
            .setTitle(product?.title ?: getString(R.string.settings_shop))
            .setMessage(product?.oneTimePurchaseOfferDetails?.formattedPrice)
            .setPositiveButton(R.string.shop_buy) { _, _ -> model?.startPurchase(activity, product) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
