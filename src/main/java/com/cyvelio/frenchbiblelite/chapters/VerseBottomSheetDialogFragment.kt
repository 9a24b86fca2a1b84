/*
 * Shows a bottom sheet of actions for one verse, which comes in the arguments as a serialized
 * Verses object together with a type string. onCreateView builds the binding and a PageViewModel.
 * onActivityCreated then reads the arguments, creates mAPIService and wires every button. The
 * favorite and highlight buttons flip flags on that same Verses object and save it through the
 * view model. Other buttons copy and share the text, open the image editor or the verse's chapter,
 * or open a report form. The report form calls submitErrorMessage, which shares timeoutRetries
 * with its own retry path.
 */
package com.cyvelio.frenchbiblelite.chapters

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.database.Verses
import com.cyvelio.frenchbiblelite.databinding.VerseBottomSheetBinding
import com.cyvelio.frenchbiblelite.imageEditor.ImageEditorActivity
import com.cyvelio.frenchbiblelite.network.APIService
import com.cyvelio.frenchbiblelite.network.ApiUtils
import com.cyvelio.frenchbiblelite.network.PrayerRequestsResponse
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout

import java.util.Date

import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private lateinit var pageViewModel: PageViewModel

    lateinit var binding: VerseBottomSheetBinding


    companion object {

        /**
         * Build the sheet through this factory, because onActivityCreated reads the "verses" and
         * "type" arguments with requireArguments and casts "verses" to Verses, so a missing entry
         * throws.
         */
        @JvmStatic
        fun newInstance(verses: Verses, type: String): VerseBottomSheetDialogFragment {
            val fragment = VerseBottomSheetDialogFragment()
            val args = Bundle()
            args.putSerializable("verses", verses)
            args.putString("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in onActivityCreated; submitErrorMessage is only reachable through the report
     * button wired there, so it runs after this is set.
     */
    lateinit var mAPIService: APIService
    // Timeouts of the report being sent, retried up to three times
    private var timeoutRetries = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the dialog attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.verse_bottom_sheet, container, false)
        // ViewModelProvider(this) scopes the view model to this sheet instance, not to the hosting
        // activity.
        pageViewModel =
            ViewModelProvider(this).get(PageViewModel::class.java)
        // Gives the layout's data bindings a lifecycle so they can observe LiveData.
        binding.lifecycleOwner = this
        // dialog is only non-null while the fragment is shown as a dialog; hosting it as a plain
        // fragment would throw on these two lines.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val verses =
            requireArguments().getSerializable("verses") as Verses

        mAPIService = ApiUtils.getAPIService()
        // Any type other than "chapter", including null, leaves linearLayout5 visible.
        if (requireArguments().getString("type") == "chapter") {
            binding.linearLayout5.visibility = View.INVISIBLE
        } else {
            binding.linearLayout5.visibility = View.VISIBLE
        }

        // Builds a reference label such as "Name 3 : 16" from the book name, chapter and verse
        // numbers.
        binding.titleTxt.text =
            verses.chapterName.toString() + " " + verses.chapterNum + " : " + verses.verseNum

        // favorite is nullable: only the value 1 counts as a favorite; null, 0 or any other value
        // shows the empty heart.
        if (verses.favorite != null && verses.favorite == 1) {

            Glide.with(this)
                .load(R.drawable.ic_heart_red)
                .into(binding.favoriteBtn)
        } else {

            Glide.with(this)
                .load(R.drawable.ic_heart)
                .into(binding.favoriteBtn)
        }

        // Same rule as favorite: only 1 shows the highlighted icon.
        if (verses.highlight != null && verses.highlight == 1) {

            Glide.with(this)
                .load(R.drawable.ic_highlighted)
                .into(binding.highlightBtn)
        } else {

            Glide.with(this)
                .load(R.drawable.ic_highlight)
                .into(binding.highlightBtn)
        }


        // Toggles the favorite flag on the argument's Verses object in place, so the icon shown
        // and the saved row stay in step for the rest of this sheet.
        binding.favoriteBtn.setOnClickListener {
            lifecycleScope.launch {
                try {
                    if (verses.favorite == null || verses.favorite != 1) {
                        val currentDate = Date()

                        Glide.with(requireActivity())
                            .load(R.drawable.ic_heart_red)
                            .into(binding.favoriteBtn)
                        verses.favorite = 1
                        // Stores the time as epoch milliseconds in decimal text; un-favoriting
                        // below clears it to an empty string.
                        verses.favoriteDate = currentDate.time.toString()
                        pageViewModel.updateVerse(verses)
                    } else {
                        Glide.with(requireActivity())
                            .load(R.drawable.ic_heart)
                            .into(binding.favoriteBtn)
                        verses.favorite = 0
                        verses.favoriteDate = ""
                        pageViewModel.updateVerse(verses)
                    }


                } catch (e: Exception) {
                    // Any exception in the toggle is caught and dropped, so the sheet is still
                    // dismissed below.
                    e.toString()
                }

                dialog!!.dismiss()
            }
        }

        // Works like the favorite toggle but records no date.
        binding.highlightBtn.setOnClickListener {
            lifecycleScope.launch {
                try {
                    if (verses.highlight == null || verses.highlight != 1) {
                        Glide.with(requireActivity())
                            .load(R.drawable.ic_highlighted)
                            .into(binding.highlightBtn)
                        verses.highlight = 1
                        pageViewModel.updateVerse(verses)
                    } else {
                        Glide.with(requireActivity())
                            .load(R.drawable.ic_highlight)
                            .into(binding.highlightBtn)
                        verses.highlight = 0
                        pageViewModel.updateVerse(verses)
                    }


                } catch (e: Exception) {
                    e.toString()
                }

                dialog!!.dismiss()
            }
        }

        // Removes every match of the regex string resource from the verse text; verse!! throws if
        // the verse text is null.
        binding.copyBtn.setOnClickListener {
            /*strip the parts of the verse matched by the regex resource */
            var textToCopy = verses.verse!!.replace(
                binding.root.context.resources.getString(R.string.regex).toRegex(), ""
            )

            // With verse "  text " this yields "text\n( Name 3 : 16 )\n", and the next step
            // appends a blank line, " Shared Via *AppName App*" and the short share URL.
            textToCopy =
                textToCopy.trim() + "\n( " + verses.chapterName + " " + verses.chapterNum + " : " + verses.verseNum + " )\n"
            textToCopy = "$textToCopy\n Shared Via *" + resources.getString(
                R.string.app_name
            ) + " App*\n" + resources.getString(
                R.string.shortShareUrl
            )
            // The same text goes to the clipboard and, below, to a share chooser, so both hold the
            // identical string.
            val clipBoard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
                    as ClipboardManager
            val clipData = ClipData.newPlainText("Verse", textToCopy)
            clipBoard.setPrimaryClip(clipData)
            Toast.makeText(requireActivity(), "Copied to clipboard", Toast.LENGTH_SHORT).show()

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, textToCopy)
            shareIntent.type = "text/plain"
            // A null title leaves the chooser with the system's default heading.
            startActivity(Intent.createChooser(shareIntent, null))

            dialog!!.dismiss()
        }

        binding.createImgBtn.setOnClickListener {
            val myIntent = Intent(requireActivity(), ImageEditorActivity::class.java)
            // Passes the whole Verses object as a Serializable extra.
            myIntent.putExtra("verses", verses)
            startActivity(myIntent)

            dialog!!.dismiss()
        }

        binding.openChapterBtn.setOnClickListener {
            // The verse's id is passed as the book id, both here and as "bookId" below. Every
            // emission of the observed value dismisses the sheet, but ChaptersActivity is only
            // started once the chapter count is non-null; the count is sent as a string.
            pageViewModel.getChapterCount(verses.id.toString())
                .observe(viewLifecycleOwner) { integer ->
                    if (integer != null) {
                        val intent = Intent(requireActivity(), ChaptersActivity::class.java)
                        intent.putExtra("type", verses.testament)
                        intent.putExtra("bookId", verses.id)
                        intent.putExtra("bookName", verses.chapterName)
                        intent.putExtra("chapterNum", verses.chapterNum)
                        intent.putExtra("chapterCount", integer.toString())
                        binding.root.context.startActivity(intent)
                    }
                    dialog!!.dismiss()
                }
        }


        binding.reportErrorBtn.setOnClickListener {
            // The reference label, not a numeric id, becomes the verseId sent with the report.
            errorDialog(verses.chapterName.toString() + " " + verses.chapterNum + " : " + verses.verseNum)
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then queues the report with the fixed app tag
     * "french_lite" and kind "error". Both callbacks close that dialog first. Note the argument
     * order here is name, place, email, message.
     */
    fun submitErrorMessage(
        name: String,
        place: String,
        email: String,
        message: String,
        verseId: String
    ) {
        //Dialog
        val dia = AlertDialog.Builder(
            requireActivity()
        ).create()

        val inflater =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_progress, null)

        dia.setView(dialogView)
        dia.setCancelable(false)
        dia.show()

        dia.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        mAPIService.submitMessage(
            "french_lite",
            name,
            place,
            email,
            message,
            "error",
            verseId
        )!!.enqueue(object : Callback<PrayerRequestsResponse?> {
            override fun onResponse(
                call: Call<PrayerRequestsResponse?>,
                response: Response<PrayerRequestsResponse?>
            ) {
                dia.dismiss()
                // A successful HTTP response whose status is not "success" closes the progress
                // dialog with no toast; body()!! throws on an empty body.
                if (response.isSuccessful) {
                    val apiResponse = response.body()
                    if (apiResponse!!.getStatus() == "success") {
                        Toast.makeText(
                            dia.context,
                            "Message Submitted Successfully",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        dia.context,
                        "Couldn't Submit Your Message.. Please Try Again Later..",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(
                call: Call<PrayerRequestsResponse?>,
                t: Throwable
            ) {
                // Closed before any retry, so each retry's new progress dialog does not stack on
                // this one.
                dia.dismiss()
                // Only failures whose text contains "timeout" are retried, up to three times and
                // while the sheet is open. Each retry calls this method again with the same
                // arguments and opens a new progress dialog.
                if (t.toString().contains("timeout") && isAdded && timeoutRetries++ < 3) {

                    // Because && short-circuits, timeoutRetries only grows on a timeout while the
                    // sheet is added. Starting from 0, the check passes at 0, 1 and 2; the fourth
                    // timeout sees 3 and takes the else branch.
                    Toast.makeText(requireActivity(), "Timeout", Toast.LENGTH_SHORT).show()
                    //Call Again
                    submitErrorMessage(name, place, email, message, verseId)
                } else {
                    Toast.makeText(
                        dia.context,
                        "Something went wrong ... Please try again later....",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Logged on every failure, retried ones included.
                Log.e("TAG", "Unable to submit post to API.")
            }
        })
    }

    /**
     * Shows the report form; Cancel just closes it. Submit checks the fields in a fixed order
     * (name, email, place, message) and marks only the first failing one. An error set on an
     * earlier attempt is not cleared by a later one.
     */
    fun errorDialog(verseId: String) {
        //Create a dialog Instance
        val dia = AlertDialog.Builder(
            requireActivity()
        ).create()

        val inflater =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_contact, null)
        dia.setView(dialogView)
        dia.show()

        dia.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )


        //Initialize  variables
        val input_name = dialogView.findViewById<EditText>(R.id.report_user_name)
        val input_email = dialogView.findViewById<EditText>(R.id.report_user_email)
        val input_place = dialogView.findViewById<EditText>(R.id.report_user_place)
        val input_msg = dialogView.findViewById<EditText>(R.id.report_txt)

        val hint_name = dialogView
            .findViewById<TextInputLayout>(R.id.report_user_name_hint)
        val hint_email = dialogView
            .findViewById<TextInputLayout>(R.id.report_user_email_hint)
        val hint_place = dialogView
            .findViewById<TextInputLayout>(R.id.report_user_place_hint)
        val hint_msg = dialogView.findViewById<TextInputLayout>(R.id.message_hint)

        //Button Submit
        val btn_submit = dialogView.findViewById<Button>(R.id.submit_btn)
        //Button Cancel
        val btn_cancel = dialogView.findViewById<Button>(R.id.cancel_btn)

        btn_cancel.setOnClickListener { dia.dismiss() }

        btn_submit.setOnClickListener {

            //Validate Input
            if (input_name.text.toString().length == 0) {
                hint_name.error = "Please enter your name"
            } else if (input_email.text.toString().length < 2) {
                hint_email.error = "Please enter a valid email"
            } else if (input_place.text.toString().length < 2) {
                hint_place.error = "Please enter a valid place"
            } else if (input_msg.text.toString().length < 2) {
                hint_msg.error = "Please enter a your request"
            } else {

                dia.dismiss()
                // Reset before each new submission so every report gets a fresh budget of timeout
                // retries.
                timeoutRetries = 0

                //Call API request
                submitErrorMessage(
                    input_name.text.toString(),
                    input_place.text.toString(),
                    input_email.text.toString(),
                    input_msg.text.toString(),
                    verseId
                )
            }
        }
    }
}
