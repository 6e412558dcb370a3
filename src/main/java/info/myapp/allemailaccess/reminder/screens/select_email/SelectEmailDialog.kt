/*
 * Dialog that lists email providers from SelectEmailViewModel and returns the confirmed one
 * through ISelectEmailCallback. onCreate asks the view model to load the list. onCreateView then
 * binds the layout, builds a SelectEmailAdapter once a non-empty list arrives, and wires both
 * buttons. onResume sizes the window to a share of the display.
 */
package info.myapp.allemailaccess.reminder.screens.select_email

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.databinding.DialogSelectEmailBinding
import info.myapp.allemailaccess.utilities.EmailProvider
import org.koin.android.ext.android.inject

/**
 * Android recreates fragments through a no-argument constructor, so after process death or a
 * configuration change the dialog's callback ignores the choice.
 */
class SelectEmailDialog (
    private val selectEmailCallback: ISelectEmailCallback
) : DialogFragment() {

    constructor() : this(object : ISelectEmailCallback {
        override fun selected(emailProvider: EmailProvider) {}
    })

    private val mViewModel: SelectEmailViewModel by inject()
    private var binding: DialogSelectEmailBinding? = null
    var adapter: SelectEmailAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The list is loaded before the view exists. LiveData hands its latest value to the
        // observer registered later in onCreateView.
        mViewModel.fetchData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_select_email,
            container,
            false
        )
        binding!!.viewModel  = mViewModel

        mViewModel.emailProviderLive.observe(viewLifecycleOwner) {
            // A null or empty list leaves the adapter null, because SelectEmailAdapter reads index
            // 0 on construction.
            if (!it.isNullOrEmpty()){
                adapter = SelectEmailAdapter(it)
                binding!!.recyclerView.adapter = adapter
            }
        }


        binding!!.textCancel.setOnClickListener {
            dismiss()
        }
        binding!!.textOk.setOnClickListener {
            // With no adapter, the dialog closes without calling the callback.
            adapter?.let {adapter->
                selectEmailCallback.selected(adapter.selectedEmailProvider)
            }
            dismiss()
        }

        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, once the dialog window exists, so the size is reapplied each time
        // the dialog returns to the foreground.
        changeDialogWidth()
    }

    /**
     * Changing dialog width
     */
    private fun changeDialogWidth(){
        context?.let {context->
            val displays = DisplayManagerCompat.getInstance(context)
            // Uses the display with id 0. If that display or its context is missing, the window
            // keeps its current size.
            val display = displays.getDisplay(0) ?: return
            val windowContext = context.createDisplayContext(display) ?: return
            val maxWidth = windowContext.resources.displayMetrics.widthPixels
            val maxHeight = windowContext.resources.displayMetrics.heightPixels

            // Uses 80% of the display width and 70% of its height; for example, a 1080×2400
            // display gives an 864×1680 window.
            dialog?.window?.setLayout((maxWidth*0.8).toInt(), (maxHeight*0.7).toInt())

        }
    }

}
