/*
 * Builds the home screen: it fetches a daily verse over Retrofit, lists the books of both
 * testaments, and runs a rewarded-ad flow that switches ads off for three hours. onCreateView
 * creates the view model, API service and Preferencemanager, which onViewCreated then uses to set
 * the dates, request the verse, load ads and wire the buttons. The verse path falls back to the
 * verse stored for the current day of the month whenever the network call fails or does not return
 * success. The settings row from the view model's observer is shared state: the observer turns ads
 * back on after three hours, and the reward callback writes adStatus 0 and a timestamp into it.
 */
package com.cyvelio.frenchbiblelite.ui.home

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.chapters.BooksListAdapter
import com.cyvelio.frenchbiblelite.chapters.ChaptersActivity
import com.cyvelio.frenchbiblelite.database.AppSettings
import com.cyvelio.frenchbiblelite.databinding.FragmentHomeBinding
import com.cyvelio.frenchbiblelite.misc.Preferencemanager
import com.cyvelio.frenchbiblelite.network.APIService
import com.cyvelio.frenchbiblelite.network.ApiUtils
import com.cyvelio.frenchbiblelite.network.DailyVerseResponse
import com.cyvelio.frenchbiblelite.search.VerseSearchActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class HomeFragment : Fragment(){

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views after they
     * are destroyed.
     */
    private var _binding: FragmentHomeBinding? = null
    /**
     * Throws NullPointerException when read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    // init view model
    lateinit var homeViewModel: HomeViewModel
    lateinit var chaptersList: ArrayList<String>
    lateinit var mAPIService: APIService
    lateinit var chaptersListNew: ArrayList<String>
    /**
     * Formats c as day plus short month name for the API request, e.g. the 5th of March gives "05
     * Mar" in an English default locale.
     */
    lateinit var df : SimpleDateFormat

    /**
     * Request key for the daily verse, produced by df in onViewCreated.
     */
    lateinit var date : String
    /**
     * Captured once each time the view is created; the API date and the day-of-month database key
     * both come from it, so the two agree even if midnight passes while the view is alive.
     */
    lateinit var c : Date
    /**
     * Null until RewardedAd.load succeeds, and set back to null when loading fails or a shown ad
     * is dismissed.
     */
    var mRewardedAd: RewardedAd? = null
    /**
     * Gives only the two-digit day of the month; parsed to Int (1 to 31) it keys the stored verse,
     * e.g. "07" becomes 7.
     */
    lateinit var day: SimpleDateFormat
    /**
     * Assigned in initializeAds before loadForm runs, because the form callback reads its
     * consentStatus.
     */
    lateinit var consentInformation: ConsentInformation
    lateinit var consentForm: ConsentForm
    /**
     * Set only by the getSettings observer and unset until that observer delivers a non-null row,
     * so readers check isInitialized or rely on a catch.
     */
    lateinit var settings : AppSettings
    lateinit var preferencemanager: Preferencemanager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        homeViewModel =
            ViewModelProvider(this)[HomeViewModel::class.java]

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        mAPIService = ApiUtils.getAPIService()
        // init preference manager
        preferencemanager = Preferencemanager(requireActivity())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These must run before getDailyVerse, because the request uses date and both verse paths
        // format c with day.
        c = Calendar.getInstance().time

        df = SimpleDateFormat("dd MMM")
        day = SimpleDateFormat("dd")
        date = df.format(c)

        // Get daily verse
        getDailyVerse()
        // request ads
        initializeAds()

        // Runs on each settings emission. If adDate holds an epoch time in milliseconds at least
        // three hours old, ads are turned back on and the timestamp cleared. Example: adDate
        // 1000000 and now 11800000 gives 10800000 ms, exactly 3 hours, so adStatus becomes 1.
        homeViewModel.getSettings.observe(viewLifecycleOwner) {
                it?.let {
                    settings = it
                    val date = Date()
                    if (settings.adDate != null) {
                        // An empty adDate means ads are not disabled, which is the state this
                        // block itself writes when turning them back on.
                        if (settings.adDate!!.isNotEmpty()) {
                            // toHours truncates, so a gap of 2 h 59 min counts as 2 and ads stay
                            // off.
                            if (TimeUnit.MILLISECONDS.toHours(date.time - settings.adDate!!.toLong()) >= 3) {
                                // If the write causes another emission, the emptied adDate stops
                                // the chain at the isNotEmpty check.
                                lifecycleScope.launch {
                                    settings.adStatus = 1
                                    settings.adDate = ""
                                    homeViewModel.updateSettings(settings)
                                }
                            }
                        }

                    }
                }
        }

        chaptersList = ArrayList()
        chaptersListNew = ArrayList()

        // 39 Old Testament names in canonical order; this list gets adapter code "0" and the 27
        // New Testament names get "1".
        chaptersList.add("Genèse")
        chaptersList.add("Exode")
        chaptersList.add("Lévitique")
        chaptersList.add("Nombres")
        chaptersList.add("Deutéronome")
        chaptersList.add("Josué")
        chaptersList.add("Juges")
        chaptersList.add("Ruth")
        chaptersList.add("1 Samuel")
        chaptersList.add("2 Samuel")
        chaptersList.add("1 Rois")
        chaptersList.add("2 Rois")
        chaptersList.add("1 Chroniques")
        chaptersList.add("2 Chroniques")
        chaptersList.add("Esdras")
        chaptersList.add("Néhémie")
        chaptersList.add("Esther")
        chaptersList.add("Job")
        chaptersList.add("Psaumes")
        chaptersList.add("Proverbes")
        chaptersList.add("Ecclésiaste")
        chaptersList.add("Cantique")
        chaptersList.add("Esaïe")
        chaptersList.add("Jérémie")
        chaptersList.add("Lamentations")
        chaptersList.add("Ezéchiel")
        chaptersList.add("Daniel")
        chaptersList.add("Osée")
        chaptersList.add("Joël")
        chaptersList.add("Amos")
        chaptersList.add("Abdias")
        chaptersList.add("Jonas")
        chaptersList.add("Michée")
        chaptersList.add("Nahum")
        chaptersList.add("Habacuc")
        chaptersList.add("Sophonie")
        chaptersList.add("Aggée")
        chaptersList.add("Zacharie")
        chaptersList.add("Malachi")

        chaptersListNew.add("Matthieu")
        chaptersListNew.add("Marc")
        chaptersListNew.add("Luc")
        chaptersListNew.add("Jean")
        // The name ends in a zero-width joiner (U+200D), so it is a different string from plain
        // "Actes"; the same holds for "1 Jean" and "3 Jean" below, but not for "2 Jean".
        chaptersListNew.add("Actes\u200d")
        chaptersListNew.add("Romains")
        chaptersListNew.add("1 Corinthiens")
        chaptersListNew.add("2 Corinthiens")
        chaptersListNew.add("Galates")
        chaptersListNew.add("Ephésiens")
        chaptersListNew.add("Philippiens")
        chaptersListNew.add("Colossiens")
        chaptersListNew.add("1 Thessaloniciens")
        chaptersListNew.add("2 Thessaloniciens")
        chaptersListNew.add("1 Timothée")
        chaptersListNew.add("2 Timothée")
        chaptersListNew.add("Tite")
        chaptersListNew.add("Philémon")
        chaptersListNew.add("Hébreux")
        chaptersListNew.add("Jacques")
        chaptersListNew.add("1 Pierre")
        chaptersListNew.add("2 Pierre")
        chaptersListNew.add("1 Jean\u200d")
        chaptersListNew.add("2 Jean")
        chaptersListNew.add("3 Jean\u200d")
        chaptersListNew.add("Jude")
        chaptersListNew.add("Apocalypse")

        // initializing adapters
        val adapter = BooksListAdapter("0", chaptersList)
        val adapterNew = BooksListAdapter("1", chaptersListNew)

        binding.oldRecyclerView.adapter = adapter
        binding.newRecyclerView.adapter = adapterNew
        adapter.submitList(chaptersList)
        adapterNew.submitList(chaptersListNew)

        binding.searchBtn.setOnClickListener {
            startActivity(Intent(requireActivity(), VerseSearchActivity::class.java))
        }

        binding.adFreeBtn.setOnClickListener { disableAdDialog() }

        binding.continueBtn.setOnClickListener {

            // Only chapterId is checked; chapter, chapterCount and chapterName are passed on as
            // stored.
            if (preferencemanager.chapterId != null && preferencemanager.chapterId!!.isNotEmpty()){
                val intent = Intent(requireActivity(), ChaptersActivity::class.java)
                intent.putExtra("bookId", preferencemanager.chapterId)
                intent.putExtra("chapterNum", preferencemanager.chapter)
                intent.putExtra("chapterCount", preferencemanager.chapterCount)
                intent.putExtra("bookName", preferencemanager.chapterName)
                startActivity(intent)
            }else{
                Toast.makeText(requireActivity(), "Not Available", Toast.LENGTH_SHORT).show()
            }

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Requests the verse for date in the language from resources. Only a successful response whose
     * status is "success" and whose data can be read shows the remote image; every other outcome
     * goes to dailyVerseFrmDb.
     */
    private fun getDailyVerse(){
        mAPIService.getDailyVerse(date, resources.getString(R.string.language)).enqueue(object :
            Callback<DailyVerseResponse> {
            override fun onResponse(
                call: Call<DailyVerseResponse?>,
                response: Response<DailyVerseResponse?>
            ) {
                if(response.isSuccessful) {
                    // status must equal "success" exactly; any other value uses the stored verse.
                    if (response.body()!!.status.equals("success")) {
                        // The try covers Glide, the binding and the null-asserted data fields, so
                        // a missing data object or a destroyed view also falls back to the
                        // database path.
                        try {
                            Glide.with(requireActivity())
                                .load(response.body()!!.data!!.image)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .placeholder(R.drawable.banner_demo)
                                .error(R.drawable.banner_demo)
                                .into(binding.bannerImage)
                            // On this path only the image is shown; the text views are hidden, and
                            // only dailyVerseFrmDb makes them visible.
                            binding.dailyVerseTxt.visibility = View.GONE
                            binding.dailyVerseChapterTxt.visibility = View.GONE

                            lifecycleScope.launch {
                                // Stores the fetched verse under today's day number, the key
                                // dailyVerseFrmDb reads, so a later failed fetch on any date with
                                // the same day number, in any month, shows this row.
                                homeViewModel.updateDailyVerse(
                                    response.body()!!.data!!.verse,
                                    response.body()!!.data!!.chapter,
                                    day.format(c).toInt()
                                )
                                // An adStatus of "1" or an empty string keeps ads on; any other
                                // value, e.g. "0", stores "0" in Preferencemanager. In both
                                // branches the settings row is written back unchanged.
                                if (response.body()!!.adStatus == "1" || response.body()!!.adStatus == ""){
                                    preferencemanager.adStatus = "1"
                                    // settings is unset until a row exists: a fresh install has none
                                    // before a chapter is read.
                                    if (::settings.isInitialized) homeViewModel.updateSettings(settings)
                                }else{
                                    preferencemanager.adStatus = "0"
                                    // If the observer has not yet set settings, the access throws
                                    // UninitializedPropertyAccessException, and this catch absorbs
                                    // it.
                                    try {
                                        homeViewModel.updateSettings(settings)
                                    }catch (ex: Exception){ex.printStackTrace()}
                                }
                            }
                        }catch (ex: Exception){
                            dailyVerseFrmDb()
                        }
                    }else {
                        dailyVerseFrmDb()
                    }
                }else {
                    dailyVerseFrmDb()
                }
            }

            // Retrofit calls this for network errors and for failures while building the request
            // or handling the response; the stored verse is shown instead.
            override fun onFailure(call: Call<DailyVerseResponse?>, t: Throwable) {
                dailyVerseFrmDb()
                Log.e("TAG", "Unable to submit post to API.")
            }
        })
    }

    /**
     * Observes the stored verse for today's day number, shows the placeholder banner with the
     * verse text, and shows the chapter line only when chapter is non-empty. The catch covers
     * viewLifecycleOwner throwing IllegalStateException when there is no view, as when the network
     * callback arrives after onDestroyView.
     */
    private fun dailyVerseFrmDb() {
        try {
            homeViewModel.getDailyVerse(day.format(c).toInt()).observe(viewLifecycleOwner) {
                // A null emission, e.g. no row stored for that day, leaves the views as they are.
                it?.let {
                    Glide.with(requireContext())
                        .load(R.drawable.banner_demo)
                        .into(binding.bannerImage)

                    binding.dailyVerseTxt.text = it.verse
                    binding.dailyVerseChapterTxt.text = it.chapter
                    binding.dailyVerseTxt.visibility = View.VISIBLE
                    if (it.chapter != null && it.chapter!!.isNotEmpty()) {
                        binding.dailyVerseChapterTxt.visibility = View.VISIBLE
                    } else {
                        binding.dailyVerseChapterTxt.visibility = View.GONE
                    }
                }
            }
        }catch (ex: Exception){ex.printStackTrace()}
    }

    /**
     * Shows a dialog from dialog_video_ad with a transparent window background; ok closes it and
     * starts showVideoAd, cancel only closes it.
     */
    fun disableAdDialog(){
        val dialogBuilder = AlertDialog.Builder(requireActivity())
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_video_ad, null)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.create()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
        alertDialog.setCancelable(true)

        val okBtn = dialogView.findViewById<CardView>(R.id.ok_btn)
        val cancelBtn = dialogView.findViewById<CardView>(R.id.cancel_button)

        cancelBtn.setOnClickListener {
            alertDialog.dismiss()
        }

        okBtn.setOnClickListener {
            alertDialog.dismiss()
            showVideoAd()
        }

    }

    /**
     * Starts consent handling, registers test device IDs from resources, then loads one rewarded
     * ad. Loading happens only here, so once an ad is shown and dismissed, showVideoAd reports it
     * is not ready until the view is created again.
     */
    fun initializeAds(){
        consentInformation = UserMessagingPlatform.getConsentInformation(requireActivity())
        loadForm()
        val testDevices = resources.getStringArray(R.array.testDevices).toList()

        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(testDevices)
            .build()
        // Set before the load so that the listed test devices get test ads for this request.
        MobileAds.setRequestConfiguration(configuration)

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            requireActivity(), resources.getString(R.string.video_ad_unit_id), adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adError.message.let { Log.d("TAG", it) }
                    mRewardedAd = null
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    mRewardedAd = rewardedAd
                    Log.d("TAG", "onAdFailedToLoad")
                }
            })
    }

    /**
     * Loads the consent form and shows it only while consent status is REQUIRED; dismissing it
     * calls loadForm again, which shows a fresh form again only if consent is still required. The
     * trailing lambda receives load errors and does nothing with them.
     */
    fun loadForm() {
        UserMessagingPlatform.loadConsentForm(requireActivity(),
            { consentForm ->
                this.consentForm = consentForm
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm.show(requireActivity(), ConsentForm.OnConsentFormDismissedListener {
                        // Handle dismissal by reloading form.
                        loadForm()
                    })
                }
            }
        ) { }
    }

    /**
     * Shows the loaded ad if one exists. The reward callback stores adStatus 0 and the current
     * time as adDate, which the settings observer in onViewCreated compares against three hours.
     */
    fun showVideoAd(){
        if (mRewardedAd != null) {
            // settings is lateinit: the reward is stored only once the settings observer has
            // delivered a row.
            mRewardedAd?.show(requireActivity()) {
                Log.d("TAG", "The user earned the reward.")
                val date = Date()
                lifecycleScope.launch {
                    if (::settings.isInitialized){
                        settings.adStatus = 0
                        // Epoch milliseconds as text, the form the observer parses with toLong,
                        // e.g. 1000000 is stored as "1000000".
                        settings.adDate = date.time.toString()
                        homeViewModel.updateSettings(settings)
                        Toast.makeText(requireActivity(), "Ads Disabled for 3 Hours", Toast.LENGTH_LONG).show()
                    }
                }
            }
            // Attached after show() is requested; dismissal clears mRewardedAd, so showVideoAd
            // then reports the ad as not ready.
            mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d("TAG", "Ad was shown.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show.
                    Log.d("TAG", "Ad failed to show.")

                }

                override fun onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed. A rewarded ad shows once, so it is dropped.
                    Log.d("TAG", "Ad was dismissed.")
                    mRewardedAd = null
                }
            }
        } else {
            // Reached when the ad never loaded, failed to load, or was already shown and
            // dismissed.
            Log.d("TAG", "The rewarded ad wasn't ready yet.")
            Toast.makeText(requireActivity(), "video failed to load ", Toast.LENGTH_SHORT).show()
        }
    }

}
