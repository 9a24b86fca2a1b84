/*
 * Hosts the bottom-navigation shell and a banner ad governed by two flags: a locally stored ad
 * status string, which decides loading, and the adStatus of the settings record from
 * HomeViewModel, which together with it decides visibility. Each settings emission reloads the ad,
 * toggles the banner, and writes adStatus 1 with an empty adDate back once adDate is at least
 * three hours old. A launch intent with an http-prefixed "url" extra is opened in a viewer.
 */
package com.cyvelio.frenchbiblelite.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.database.AppSettings
import com.cyvelio.frenchbiblelite.databinding.ActivityMainBinding
import com.cyvelio.frenchbiblelite.misc.Preferencemanager
import com.cyvelio.frenchbiblelite.ui.home.HomeViewModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    lateinit var homeViewModel: HomeViewModel
    lateinit var preferencemanager: Preferencemanager
    lateinit var settings: AppSettings
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

         binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root

        setContentView(view)

         homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)


        val navView: BottomNavigationView = binding.navView

        val navController = findNavController(R.id.nav_host_fragment_activity_main)

        navView.setupWithNavController(navController)

         preferencemanager = Preferencemanager(this@MainActivity)

        MobileAds.initialize(
            this
        ) { }

        // The banner starts loading before any settings arrive; the observer below may load it
        // again on each emission.
        if(preferencemanager.getAdStatus()=="1"){
            loadAdView()
        }

        homeViewModel.getSettings.observe(this){

            if(it!=null){
                if(preferencemanager.getAdStatus()=="1"){
                    loadAdView()
                }

                settings = it

                // The banner shows only when both flags allow it, so adStatus 1 with a local
                // status of "0" still hides it.
                if(it.adStatus==1 && preferencemanager.getAdStatus() == "1"){
                    binding.adView.visibility = View.VISIBLE
                }else{
                    binding.adView.visibility = View.GONE

                }

                if(it.adDate!=null && it.adDate!!.isNotEmpty()){

                    // adDate holds epoch milliseconds as a string; for example a stamp 2h59m old
                    // gives 10,740,000 ms, which toHours truncates to 2, so nothing changes yet.
                    val finalTimestamp = Date().time - it.adDate!!.toLong()

                    val hours = TimeUnit.MILLISECONDS.toHours(finalTimestamp)

                    // Re-enable ads once at least three hours have passed
                    if(hours>=3){
                        lifecycleScope.launch {

                            // The emptied adDate makes the check above skip the next emission, so
                            // this reset is written only once.
                            settings.adStatus = 1
                            settings.adDate = ""
                            homeViewModel.updateSettings(settings)
                        }
                    }
                }

            }
        }

        if (intent.hasExtra("url")) {
            val url = intent.getStringExtra("url")


            if(url!!.startsWith("http")){
                val intent = Intent(Intent.ACTION_VIEW)
                // The extra is read again through getIntent() because the local name shadows the
                // activity's intent property.
                intent.data = Uri.parse(getIntent().getStringExtra("url"))
                startActivity(intent)
            }

        }

    }




    /**
     * Registers the testDevices resource IDs before every request, then loads a new banner and
     * replaces its listener, of which only the failure callback acts.
     */
    fun loadAdView(){

        val testDevices: List<String> =
            listOf(*resources.getStringArray(R.array.testDevices))

        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().setTestDeviceIds(testDevices).build())
        val adRequest: AdRequest = AdRequest.Builder().build()
        binding.adView.loadAd(adRequest)
        binding.adView.adListener = object : AdListener() {
            override fun onAdClosed() {
            }

            // A failed load requests a new ad with the same configuration a minute later, while
            // the activity lives.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                lifecycleScope.launch { delay(60_000); loadAdView() }
            }

            override fun onAdLoaded() {
            }

            override fun onAdOpened() {
            }
        }
    }


}
