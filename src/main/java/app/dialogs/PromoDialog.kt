/*
 * Shows a promotional purchase offer whose content depends on an integer index passed in the
 * fragment arguments: index 1 shows a yearly subscription offer and index 2 shows a lifetime
 * one-time offer. onCreateDialog inflates the binding and wires the close and claim buttons.
 * onViewCreated attaches the application's billing manager to this fragment's lifecycle and
 * subscribes to the view model's product details. Arriving product details fill in titles, prices
 * and a card flip. Claiming calls the view model; any non-null billing params it emits launch the
 * billing flow, and the manager's purchase state is passed to notifyBillingResult.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import animation.CardFlipAnimator
import app.binding.PromoDialogBinding
import billing.BillingViewModel
import billing.BillingItem
import billing.BillingManager
import billing.BillingState
import com.android.billingclient.api.ProductDetails
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger

class PromoDialog : DialogFragment() {

    companion object {
        /**
         * Stores the index under "dialog_index", the key onCreateDialog reads back; an index other
         * than 1 or 2 leaves the offer unfilled and makes the claim button do nothing.
         */
        fun newInstance(index: Int): PromoDialog {
            val fragment = PromoDialog()
            val bundle = Bundle()
            bundle.putInt("dialog_index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val billingViewModel: BillingViewModel by viewModels {
        BillingViewModel.factory(requireActivity().application as CallsAutoresponderApplication)
    }

    private var dialogIndex: Int = 0
    /**
     * The binding is created in onCreateDialog, and onCreateView returns that same root, so
     * onCreateDialog must run before onCreateView.
     */
    private lateinit var binding: PromoDialogBinding
    private lateinit var billingManager: BillingManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments give 0, which matches no branch in onViewCreated or claimOffer.
        dialogIndex = arguments?.getInt("dialog_index") ?: 0
        binding = PromoDialogBinding.inflate(layoutInflater)

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(binding.root)

        val alertDialog = builder.create()

        // Close dismisses the AlertDialog directly, and the claim button only starts a purchase,
        // so the dialog stays open during billing.
        binding.closeDialog.setOnClickListener {
            alertDialog.dismiss()
        }
        binding.claimOfferButton.setOnClickListener {
            claimOffer()
        }

        // A transparent window background leaves the layout's own background as the only visible
        // frame.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        return alertDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.log("PromoDialog", "onViewCreated")
        billingManager = (requireActivity().application as CallsAutoresponderApplication).billingManager
        // Registers the application-wide billing manager as an observer of this fragment's
        // lifecycle.
        lifecycle.addObserver(billingManager)

        // Observed with the fragment itself as owner rather than viewLifecycleOwner; only non-null
        // params start the flow, using the hosting activity.
        billingViewModel.billingParams.observe(this, Observer { billingParams ->
            if (billingParams != null) {
                billingManager.launchBillingFlow(requireActivity(), billingParams)
            }
        })
        // The purchase state flow is converted to LiveData tied to the view lifecycle, so results
        // stop arriving once the view is destroyed.
        billingManager.purchaseStateFlow.asLiveData().observe(viewLifecycleOwner, Observer { billingItem ->
            notifyBillingResult(billingItem)
        })

        // The index decides which product details are observed; each arriving value rewrites the
        // same views.
        when(dialogIndex) {
            1 -> {
                billingViewModel.keywordDetails.observe(viewLifecycleOwner, Observer {
                    if (it != null) {
                        showSubscriptionDetails(it)
                    }
                })
            }
            2 -> {
                billingViewModel.lifetimeDetails.observe(viewLifecycleOwner, Observer {
                    if (it != null) {
                        showOneTimeDetails(it)
                    }
                })
                billingViewModel.subscriptionDetails.observe(viewLifecycleOwner, Observer {
                    if (it != null) {
                        // Strikes through the one-time offer price of the subscription details; if
                        // that offer is absent, the text becomes empty but still gets the strike
                        // flag.
                        strikeThrough(binding.yearlyOfferSubscription.subscriptionFullPrice, it.oneTimePurchaseOfferDetails?.formattedPrice ?: "")
                    }
                })

            }
            else -> {}
        }
    }

    private fun resetRotation(view: View?) {
        // Rotation is cleared only when the view is turned, so a flip always starts from an
        // unrotated front card.
        if (view != null && view.rotationY != 0f) { // If rotated
            view.rotationY = 0f
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showOneTimeDetails(productDetails: ProductDetails) {
        Logger.log("PromoDialog", "showOneTimeDetails $productDetails")

        binding.promoTitle.text = resources.getString(R.string.promo_one_time_dialog_title)
        binding.promoTitleDesc.text = resources.getString(R.string.promo_pay_once)
        binding.offPercent.text = resources.getString(R.string.promo_30_off)

        binding.yearlyOfferSubscription.subscriptionType.text = resources.getText(R.string.life_time)
        binding.yearlyOfferSubscription.subscriptionOfferPrice.text = productDetails.oneTimePurchaseOfferDetails?.formattedPrice
        binding.yearlyOfferSubscription.subscriptionMonthPrice.text = resources.getText(R.string.one_time_payment)
        binding.yearlyOfferSubscription.btnPromo.text = resources.getString(R.string.best_value)
        binding.yearlyOfferSubscription.btnPromo.text = resources.getString(R.string.best_value)


        binding.yearlyOfferSubscription.background.setBackgroundResource(R.drawable.bordered_dark_background)
        // The claim description is hidden only for the lifetime offer; the subscription path
        // leaves it as the layout sets it.
        binding.claimDescription.visibility = View.GONE

        val back = binding.yearlyOfferSubscription.itemUnmarked
        val front = binding.yearlyOfferSubscription.itemMarked

        flipCards(back, front)
    }

    private fun strikeThrough(textView: TextView, text: String) {
        // ORing the flag keeps the existing paint flags while adding the strike-through.
        textView.paintFlags = textView.paintFlags or STRIKE_THRU_TEXT_FLAG
        textView.text = text
    }

    @SuppressLint("SetTextI18n")
    private fun showSubscriptionDetails(productDetails: ProductDetails) {
        Logger.log("PromoDialog", "showSubscriptionDetails $productDetails")
        binding.promoTitle.text = resources.getString(R.string.promo_last_chance_dialog_title)
        binding.promoTitleDesc.text = resources.getString(R.string.promo_only_today)
        binding.offPercent.text = resources.getString(R.string.promo_25_yearly_off)

        binding.yearlyOfferSubscription.subscriptionType.text = resources.getText(R.string.yearly_subscription_type)

        binding.yearlyOfferSubscription.btnPromo.text = resources.getString(R.string.promo_25_off)

        binding.yearlyOfferSubscription.background.setBackgroundResource(R.drawable.bordered_dark_background)

        val back = binding.yearlyOfferSubscription.itemUnmarked
        val front = binding.yearlyOfferSubscription.itemMarked

        flipCards(back, front)


        // Walks every offer and pricing phase but acts only on the "20-off" offer: a finite
        // recurring phase sets the discounted price and its per-day cost, and an infinite
        // recurring phase becomes the struck-through full price. Without that offer, both prices
        // keep their layout text.
        productDetails.subscriptionOfferDetails?.forEach { offerDetails ->
            Logger.log("PromoDialog", "offerId ${offerDetails.offerId} pricingPhaseList.size ${offerDetails.pricingPhases.pricingPhaseList.size}")
            offerDetails.pricingPhases.pricingPhaseList.forEach { pricingPhase ->
                if (offerDetails.offerId != null && offerDetails.offerId == "20-off") {
                    if (pricingPhase.recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING) {//Price for subscription
                        showPricePerDay(pricingPhase)
                    }
                    else if (pricingPhase.recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                        strikeThrough(binding.yearlyOfferSubscription.subscriptionFullPrice, pricingPhase.formattedPrice)
                    }
                }
            }

        }
    }

    private fun showPricePerDay(pricingPhase: ProductDetails.PricingPhase) {
        binding.yearlyOfferSubscription.subscriptionOfferPrice.text = pricingPhase.formattedPrice
        // Yearly price in micros spread over 365 days
        val pricePerDay = pricingPhase.priceAmountMicros.toDouble()/1_000_000L / 365
        // String.format uses the default locale, so the decimal separator may be a comma.
        binding.yearlyOfferSubscription.subscriptionMonthPrice.text =  "${String.format("%.2f", pricePerDay)}${resources.getText(R.string.in_day)}"

    }

    /**
     * Resets the front card's rotation and makes it fully opaque before the animator flips it, so
     * repeated calls start from the same state.
     */
    private fun flipCards(back: View, front: View) {
        resetRotation(front)
        front.alpha = 1f
        val manager = CardFlipAnimator()
        manager.flip(requireContext(), front, back, true)
    }

    /**
     * Index 1 buys the subscription offer through purchase, and index 2 buys the one-time product
     * through purchaseProduct; any other index does nothing.
     */
    private fun claimOffer() {
        Logger.log("PromoDialog", "claimOffer index:$dialogIndex")
        when(dialogIndex) {
            1 -> {
                billingViewModel.purchase("off20", "keyword_autoresponder", "20-off", false)
            }
            2 -> {
                billingViewModel.purchaseProduct("25off_lifetime")
            }
        }
    }

    /**
     * DONE and ALREADY_OWNED both post the item and then reset the manager's state, ERROR only
     * resets it, and NONE and IN_PROCESS are ignored while a purchase is still pending.
     */
    private fun notifyBillingResult(billingItem: BillingItem) {
        Logger.log("PromoDialog", "notifyBillingResult $billingItem")

        when (billingItem.state) {
            BillingState.DONE -> {
                billingViewModel.postResult(billingItem)
                billingManager.resetStateCoroutine()
            }

            BillingState.ALREADY_OWNED -> {
                billingViewModel.postResult(billingItem)
                billingManager.resetStateCoroutine()
            }

            BillingState.NONE, BillingState.IN_PROCESS -> {
            }
            BillingState.ERROR -> {
                billingManager.resetStateCoroutine()
            }
        }
    }
}
