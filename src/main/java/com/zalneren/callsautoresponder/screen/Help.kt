/*
 * Runs a swipeable tutorial whose slides come from resource arrays named in the launching intent,
 * falling back to the welcome arrays. onCreate reads those arrays and sizes the pager at one page
 * more than the slide count. It also wires the continue button, back navigation and a page-change
 * callback, and updateButtonAndDots keeps the dots indicator and button label in step with the
 * selected page. Reaching the extra trailing page ends the activity; on a first-run tutorial it
 * first starts the trial flow or seeds default keywords and opens MainActivity, recording
 * run_status 4 either way. On first run it also checks Google Play Services and loads status data
 * in the background.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.common.GoogleApiAvailability
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import com.zalneren.callsautoresponder.data.SettingsHandler
import app.viewmodel.StatusesViewModel
import app.binding.HelpBinding
import billing.BillingViewModel
import app.listeners.DialogClickListener
import animation.acquireGooglePlayServices
import animation.isPlayServicesAvailable
import logging.Logger
import com.zalneren.callsautoresponder.screen.TrialLauncher

class Help : AppCompatActivity(), CoroutineScope, DialogClickListener {
    private lateinit var job: Job
    private lateinit var appContext: Context
    private var prefs: SettingsHandler? = null
    private lateinit var binding: HelpBinding
    private var pagerAdapter: HelpPagerAdapter? = null
    /**
     * Number of real slides, taken from the strings array in onCreate; the adapter reports one
     * more than this.
     */
    private var pageCount = 0
    /**
     * These five arrays are indexed by page position in createFragment, and the TypedArrays among
     * them are recycled in onDestroy.
     */
    private lateinit var layoutArr: Array<String>
    private lateinit var imagesArray: TypedArray
    private lateinit var titlesArray: TypedArray
    private lateinit var stringsArray: TypedArray
    private lateinit var backgroundColorsArray: TypedArray
    /**
     * Read from the "first_start" extra; gates the Play Services check, the status load and the
     * end-of-tutorial setup.
     */
    private var isFirstTutorial = false
    private var hasTrial = false

    /**
     * Coroutines started with the activity's own launch run on the main thread under job, while
     * scope below runs on IO and is not tied to job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * The factory needs the application cast to CallsAutoresponderApplication, so this view model
     * is only created lazily on first access.
     */
    private val settingsViewModel : BillingViewModel by viewModels {
        createSettingsViewModelStoreOwner()
    }

    private val scope = CoroutineScope(Dispatchers.IO)

    private val helpViewModel: StatusesViewModel by viewModels {
        createHelpViewModelFactory()
    }



    private fun createSettingsViewModelStoreOwner(): ViewModelProvider.Factory {
        return BillingViewModel.createFactory(application as CallsAutoresponderApplication)
    }

    private fun createHelpViewModelFactory(): ViewModelProvider.Factory {
        return StatusesViewModel.FACTORY
    }

    /**
     * Only asks for Play Services when isPlayServicesAvailable reports them missing; it is called
     * again after a successful result in onActivityResult.
     */
    private fun requestPlayServices() {
        Logger.debug(LOGTAG, "getResultsFromApi")
        if (!isPlayServicesAvailable(this)) {
            acquireGooglePlayServices(this)
        }
    }

    private fun setupBackPressed() {
        Logger.info(LOGTAG, "initBackPressedCallback")
        // On API 33 and above the platform back dispatcher is used; older versions go through the
        // AndroidX dispatcher. Both step back one page and finish only from the first page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                if (!goPrevious()) finish()
            }
        } else {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (!goPrevious()) finish()
                }
            })
        }
    }

    private fun setupNextButton() {
        binding.btnContinue.setOnClickListener { goNext() }

    }

    private fun initDatabase() {
        scope. launch {
            helpViewModel.getStatusesData()
        }
        Logger.info(LOGTAG, "==== initDB")
    }

    private fun goPrevious(): Boolean {
        // Returns false on page 0 so the back handler knows to finish instead of moving.
        return if (binding.helpPager.currentItem == 0) {
            false
        } else {
            binding.helpPager.currentItem = binding.helpPager.currentItem - 1
            true
        }
    }

    /**
     * There is no upper bound check: pressing continue on the last slide moves to the trailing
     * empty page, which onPageSelected treats as the end of the tutorial.
     */
    private fun goNext() {
        binding.dotsProgress.showNext()
        binding.helpPager.currentItem = binding.helpPager.currentItem + 1
    }

    private fun openMainActivity() {
        val mainintent = Intent(this, MainActivity::class.java)
        // Together these flags start MainActivity as the root of a fresh task, discarding the
        // activities already on it.
        mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mainintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mainintent)
    }

    private fun showPrivacyForm() {
        TrialLauncher.startTrial(this)
    }

    private fun updateButtonAndDots(position: Int) {
        // The last real slide is itemCount minus 2, because the final pager item is the empty end
        // page; with 4 slides, itemCount is 5 and position 3 shows the done label.
        if (position == binding.helpPager.adapter!!.itemCount - 2) {
            binding.btnContinue.text = resources.getString(R.string.btn_done)
        } else {
            binding.btnContinue.text = resources.getString(R.string.btn_continue)
        }

        // The dots only step one position per call, and nothing moves when they already match the
        // page.
        if (position == binding.dotsProgress.getDotPosition()) return

        if (position > binding.dotsProgress.getDotPosition()){
            binding.dotsProgress.showNext()
        }else {
            binding.dotsProgress.showPrevious()
        }
    }

    override fun doPositiveClick(id: Int, settingNotMeaningful: Boolean) {
        Logger.debug(LOGTAG, "doPositiveClick id=$id")
        when (id) {
            // Dialog id 55 opens MainActivity, marks run_status as 4 and closes the tutorial.
            55 -> {
                openMainActivity()
                prefs!!.saveInt("run_status", 4, true)
                finish()
            }

        }
    }

    override fun doNegativeClick(id: Int) {}
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.debug(LOGTAG, "onActivityResult requestCode=$requestCode resultCode=$resultCode")
        when (requestCode) {
            // For request 1002, a failed result hands control to GoogleApiAvailability to resolve
            // the missing services, while a successful one re-runs the availability check.
            1002 -> if (resultCode != RESULT_OK) {
                Logger.info(
                    LOGTAG,
                    "This app requires Google Play Services. Please install " +
                            "Google Play Services on your device and relaunch this app."
                )
                GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
            } else {
                requestPlayServices()
            }
        }
    }

    override fun doNeutraleClick(id: Int, settingNotMeaningful: Boolean) {
    }

    inner class HelpPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fm, lifecycle) {
        /**
         * The extra item is the empty end page; selecting it triggers the finishing logic rather
         * than being shown as a slide.
         */
        override fun getItemCount(): Int {
            return pageCount + 1
        }

        override fun createFragment(position: Int): Fragment {
            // Positions below the last item build a slide from the arrays at the same index; the
            // last item gets a fragment with no arguments.
            return if (position < binding.helpPager.adapter!!.itemCount - 1) {
                val layoutName = layoutArr[position]
                // The layout is resolved by name in the app package, so a name with no matching
                // layout yields 0.
                val layoutId = appContext.resources.getIdentifier(
                    layoutName,
                    "layout",
                    CallsAutoresponderApplication.getAppPackageName(appContext)
                )
                // Missing entries fall back to resource id 0.
                val imageId = imagesArray.getResourceId(position, 0)
                val imageBackgroundColorId = backgroundColorsArray.getResourceId(position, 0)
                val headingId = titlesArray.getResourceId(position, 0)
                val stringId = stringsArray.getResourceId(position, 0)
                HelpSlidePageFragment.newInstanceWithArgs(
                    imageId,
                    imageBackgroundColorId,
                    headingId,
                    stringId,
                    layoutId
                )
            } else {
                HelpSlidePageFragment.newInstance()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.debug(LOGTAG, "open help page")
        job = Job()
        val intent = intent
        // Both flags default to false when the extra is absent.
        isFirstTutorial = intent.getBooleanExtra("first_start", false)
        hasTrial = intent.getBooleanExtra("has_trial", false)
        appContext = this
        prefs = SettingsHandler.getInstance(this)
        Logger.debug(LOGTAG, "onCreate isFirstTutorial=$isFirstTutorial")
        binding= HelpBinding.inflate(layoutInflater)
        setContentView(binding.root)


        setupNextButton()
        setupBackPressed()

        // Each array can be overridden by an intent extra holding its resource id; otherwise the
        // welcome tutorial arrays are used.
        val layoutArrayId = intent.getIntExtra(
            "help_layout_array",
            R.array.welcome_help_layout_array
        )
        val imagesArrayId = intent.getIntExtra("help_images_array", R.array.welcome_help_images_array)
        val titleArrayId = intent.getIntExtra(
            "help_title_array",
            R.array.welcome_help_title_array
        )
        val stringArrayId = intent.getIntExtra(
            "help_string_array",
            R.array.welcome_help_string_array
        )
        val imageBackgroundColorId: Int = intent.getIntExtra(
            "help_image_background_color",
            R.array.welcome_help_image_background_color
        )
        layoutArr = resources.getStringArray(layoutArrayId)
        imagesArray = resources.obtainTypedArray(imagesArrayId)
        titlesArray= resources.obtainTypedArray(titleArrayId)
        stringsArray = resources.obtainTypedArray(stringArrayId)
        backgroundColorsArray = resources.obtainTypedArray(imageBackgroundColorId)
        // The page count follows the strings array, so the layout, image, title and color arrays
        // must have at least as many entries.
        pageCount = stringsArray.length()
        Logger.debug(LOGTAG, "onCreate numPages=$pageCount")

        pagerAdapter = HelpPagerAdapter(supportFragmentManager, lifecycle)
        binding.helpPager.adapter = pagerAdapter

        binding.dotsProgress.count = stringsArray.length()
        val dots = binding.dotsProgress
        val params = dots.layoutParams
        // Dots width is 60 pixels per slide, so 4 slides give a width of 240.
        params.width = stringsArray.length() * 60
        dots.layoutParams = params

        // Sets the first slide's button label and dots before any page callback fires.
        updateButtonAndDots(0)

        binding.helpPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                Logger.debug(LOGTAG, "onPageSelected position=$position")
                // Selecting the trailing empty page, position itemCount minus 1, ends the
                // tutorial.
                if (position >= binding.helpPager.adapter!!.itemCount -1) {


                    if (isFirstTutorial) {
                        launch {
                            // Runs on the main thread; the seed check decides whether the trial
                            // flow can start.
                            val isSeedMissing = settingsViewModel.isKeywordSeedNeeded()

                            // The trial flow runs only when a trial is offered and no keyword
                            // seeding is needed; otherwise defaults are seeded, the keyword start
                            // time is reset to 0 and MainActivity opens.
                            if (hasTrial && !isSeedMissing) {
                                showPrivacyForm()
                            } else {
                                // Seeding runs on the IO scope and is not awaited, so MainActivity
                                // opens without waiting for it.
                                scope.launch {
                                    settingsViewModel.seedDefaultKeywords()

                                }

                                prefs?.saveLong(
                                    "build_in_keywords_start_time_v2",
                                    0,
                                    true
                                )

                                openMainActivity()
                            }

                            prefs?.saveInt(
                                "run_status",
                                4,
                                true
                            )

                        }
                    }

                    // finish runs right after the coroutine is launched, without waiting for it to
                    // complete.
                    finish()
                } else {
                    updateButtonAndDots(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })

        // Play Services and status data are only handled on a first-run tutorial.
        if (isFirstTutorial) {
            requestPlayServices()
            initDatabase()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.debug(LOGTAG, "onRequestPermissionsResult requestCode=$requestCode")

        when (requestCode) {
            // Request code 10 is consumed with no action; all other codes go to the superclass.
            10 -> {}

            else -> super.onRequestPermissionsResult(
                requestCode, permissions,
                grantResults
            )
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // TypedArrays obtained in onCreate must be recycled once the activity no longer needs
        // them.
        imagesArray.recycle()
        titlesArray.recycle()
        stringsArray.recycle()
        backgroundColorsArray.recycle()
    }

    companion object {
        private const val LOGTAG = "Help"
    }
}
