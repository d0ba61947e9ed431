/*
 * Shows a Material alert dialog whose title, message and two button label resource IDs come from
 * fragment arguments set by the companion factory. On attach, the fragment picks a listener from
 * its host activity or its target fragment. The button click handlers forward to that listener.
 * The dialog is built and shown inside onCreateDialog so the button text colors can be set before
 * it is returned.
 */
package com.elvevan.adroit6000.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import timber.log.Timber

class AlertDialogFragment : DialogFragment() {

    /**
     * Stays null when neither the activity nor the target fragment implements the listener, and
     * clicks then reach no one because each handler uses a safe call.
     */
    private var callback: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host activity takes precedence, and the target fragment is checked only when the
            // activity does not implement the interface.
            if (activity is OnFragmentInteractionListener) {
                callback = activity as OnFragmentInteractionListener
            } else if (targetFragment is OnFragmentInteractionListener) {
                callback = targetFragment as OnFragmentInteractionListener
            }
        } catch (e: Exception) {
            Timber.e(
                e,
                AlertDialogFragment::class.java.simpleName,
                "Parent activity or parent fragment must implement callback"
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val title = arguments?.getString(ARG_TITLE)
        val message = arguments?.getString(ARG_MESSAGE)
        // The non-null assertion throws if the fragment was created without arguments, for example
        // by skipping getInstance; a missing key makes getInt return 0.
        val negativeAction = arguments!!.getInt(ARG_NEGATIVE_ACTION)
        val positiveAction = arguments!!.getInt(ARG_POSITIVE_ACTION)

        val dialog: AlertDialog = MaterialAlertDialogBuilder(context!!)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(negativeAction) { _, _ ->
                callback?.onPositiveClick()
            }
            .setPositiveButton(positiveAction) { _, _ ->
                callback?.onNegativeClick()
            }
            .create()

        // AlertDialog creates its buttons only once it is shown, so without this call getButton
        // below would return null.
        dialog.show()

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
            Color.parseColor(
                "#02a783"
            )
        )
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
            Color.DKGRAY
        )

        return dialog
    }

    interface OnFragmentInteractionListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    companion object FragmentFactory {
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_MESSAGE = "ARG_MESSAGE"
        const val ARG_NEGATIVE_ACTION = "ARG_NEGATIVE_ACTION"
        const val ARG_POSITIVE_ACTION = "ARG_POSITIVE_ACTION"
        /**
         * Keeping the values in the arguments Bundle lets them survive when the system re-creates
         * the fragment through its no-argument constructor.
         */
        fun getInstance(
            title: String,
            message: String,
            negativeActionResourceId: Int,
            positiveActionResourceId: Int
        ): AlertDialogFragment {
            val fragment = AlertDialogFragment()
            val bundle = Bundle()

            bundle.putString(ARG_TITLE, title)
            bundle.putString(ARG_MESSAGE, message)
            bundle.putInt(ARG_NEGATIVE_ACTION, negativeActionResourceId)
            bundle.putInt(ARG_POSITIVE_ACTION, positiveActionResourceId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
