/*
 * Hosts the support screens: onCreate takes the chat provider from the core singleton, and
 * setupNavigation then asks in a coroutine for chat availability and settings. From those results
 * and the intent extras it picks a start destination. openNavigation either puts a single
 * NavHostFragment in the container with the bottom bar removed, or hands off to
 * setupBottomNavigationBar, which builds the KB and chat graphs behind a bottom navigation view. A
 * destination listener then shows or removes the bar for each screen. Navigation is built again on
 * each new intent and on state restore, and every path relies on chatProvider being set first.
 */
package com.dranebex.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dranebex.core.DranebexCore
import com.dranebex.core.exception.KusMissingPropertyException
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusPreferredView
import com.dranebex.core.models.KusResult
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.R
import com.dranebex.ui.databinding.KusActivityMainBinding
import com.dranebex.ui.model.KusDestination
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.setupWithNavController
import com.dranebex.ui.utils.extensions.show
import com.dranebex.ui.utils.helpers.KusLocalization
import kotlinx.coroutines.launch

class KusMainActivity : AppCompatActivity() {

    /**
     * Holds the LiveData returned by setupWithNavController and stays null until the bottom-bar
     * path has run, so onSupportNavigateUp returns false until then.
     */
    private var currentNavController: LiveData<NavController>? = null
    private lateinit var binding: KusActivityMainBinding
    private lateinit var chatProvider: KusChatProvider
    /**
     * Set again each time the single-host path builds a fresh NavHostFragment.
     */
    private lateinit var finalHost: NavHostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = KusActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        try {
            // A KusMissingPropertyException thrown while getting the provider is caught below, and
            // the activity then finishes without launching navigation.
            chatProvider = DranebexCore.getInstance().kusChatProvider()

            // On recreation, navigation is rebuilt in onRestoreInstanceState instead, so skipping
            // it here keeps it from running twice.
            if (savedInstanceState == null) {
                setupNavigation()
            }

            lifecycle.addObserver(KusActivityDetector(chatProvider))

            // Drops the window background so only the layout's own views are drawn behind the
            // fragments.
            window.setBackgroundDrawable(null)
        } catch (e: KusMissingPropertyException) {
            KusLog.kusLogError("INIT_ERROR_ACTIVITY", e)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so a locale change made while the activity was paused takes
        // effect on return.
        KusLocalization.setLocale(this)
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Merges the new extras into the current intent instead of replacing it, so keys from the
        // launching intent survive unless overwritten; setupNavigation then reads the merged set.
        // What to open is asked anew each time, so the earlier intent's ids are not kept.
        listOf("openConversationWithId", "openArticleWithId", "openCategoryWithId").forEach { intent.removeExtra(it) }
        newIntent?.extras?.let { intent.putExtras(it) }
        setupNavigation()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Rebuilds the navigation that onCreate skipped because savedInstanceState was non-null.
        setupNavigation()
    }

    private fun setupNavigation() {
        // Runs in lifecycleScope, so the suspend calls are cancelled with the activity; a failed
        // availability call becomes null through getDataOrNull, and initializeChat treats null as
        // disabled.
        lifecycleScope.launch {
            val chatAvailability = chatProvider.isChatAvailable().getDataOrNull()
            val result = chatProvider.getChatSettings()
            // Only Success and Error are handled here; any other result leaves the current screen
            // unchanged.
            if (result is KusResult.Success) {
                initializeChat(chatAvailability, result.data)
            } else if (result is KusResult.Error) {
                val exception = result.exception
                // A missing-property error passes the property name to the error graph under
                // "MISSING_PROPERTY", and every other error shows the disabled screen.
                if (exception is KusMissingPropertyException) {
                    val bundle = Bundle()
                    bundle.putString("MISSING_PROPERTY", exception.propertyName)
                    openNavigation(KusDestination.ERROR, bundle)
                } else {
                    openNavigation(KusDestination.DISABLED)
                }
            }
        }
    }

    private fun initializeChat(
        chatAvailability: KusChatAvailability?,
        chatSettings: KusChatSetting?
    ) {
        // Null availability, KUS_DISABLED or null settings all lead to DISABLED; passing true for
        // the bar has no effect, because openNavigation always uses the single host for DISABLED.
        if (chatAvailability == null || chatAvailability == KusChatAvailability.KUS_DISABLED || chatSettings == null) {
            openNavigation(KusDestination.DISABLED, showBottomNavigation = true)
            return
        }
        val extras = intent.extras
        // The settings widget type is the default, and a "widget_type" extra overrides it unless
        // the extra is absent or equals DEFAULT. For example, settings CHAT_HISTORY with extra
        // "KB_ONLY" gives KB_ONLY, while a missing extra becomes "DEFAULT" and leaves
        // CHAT_HISTORY.
        var preferredView = chatSettings.widgetType.name
        val fromOpts = extras?.getString("widget_type")
            ?: KusPreferredView.DEFAULT.name

        if (fromOpts != KusPreferredView.DEFAULT.name) {
            preferredView = fromOpts
        }

        val conversationId =
            extras?.getString("openConversationWithId")
        val articleId = extras?.getString("openArticleWithId")
        val categoryId = extras?.getString("openCategoryWithId")

        // The third argument decides whether the bottom bar is used; a preferredView that matches
        // none of these four names opens nothing.
        when {
            preferredView == KusPreferredView.KNOWLEDGE_BASE_HOME.name -> {
                // A non-blank conversation id jumps straight to chat; article and category ids are
                // not checked here, but they stay in the extras passed to the KB graph.
                if (!conversationId.isNullOrBlank()) {
                    openNavigation(KusDestination.CHAT, extras, true)
                } else {
                    openNavigation(KusDestination.KB, extras, true)
                }
            }

            preferredView == KusPreferredView.CHAT_HISTORY.name -> {
                openNavigation(KusDestination.CHAT, extras, true)
            }

            preferredView == KusPreferredView.CHAT_ONLY.name -> {
                openNavigation(KusDestination.CHAT, extras, false)
            }

            // Checks conversation, then article, then category, and the first non-blank id wins,
            // always without the bar. For example, a blank conversation id, article "a1" and
            // category "c1" open KB_ARTICLE.
            preferredView == KusPreferredView.KB_ONLY.name -> {
                when {
                    !conversationId.isNullOrBlank() -> openNavigation(
                        KusDestination.CHAT,
                        extras,
                        false
                    )

                    !articleId.isNullOrBlank() -> openNavigation(
                        KusDestination.KB_ARTICLE,
                        extras,
                        false
                    )

                    !categoryId.isNullOrBlank() -> openNavigation(
                        KusDestination.KB_CATEGORY,
                        extras,
                        false
                    )

                    else -> openNavigation(KusDestination.KB, extras, false)
                }
            }
        }
    }

    private fun openNavigation(
        destination: KusDestination,
        bundleExtra: Bundle? = null,
        showBottomNavigation: Boolean = true
    ) {
        try {
            // DISABLED and ERROR always get a single host and a removed bar, and so does any
            // caller that passes false.
            if (destination == KusDestination.DISABLED || destination == KusDestination.ERROR || !showBottomNavigation) {
                hideBottomNav()

                // Creates a fresh host whose graph receives bundleExtra as start arguments;
                // replace discards whatever host the container held before.
                finalHost = NavHostFragment.create(destination.navigationId, bundleExtra)

                supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_host_fragment_container, finalHost)
                    .setPrimaryNavigationFragment(finalHost)
                    .commitAllowingStateLoss()
            } else {
                setupBottomNavigationBar(destination, bundleExtra)
            }
        } catch (e: Exception) {
            KusLog.kusLogInfo(
                "Exception while navigating to ${destination.name}",
                e
            )
        }
    }

    private fun setupBottomNavigationBar(
        destination: KusDestination,
        bundleExtra: Bundle? = null
    ) {
        // Replaces the container's layout params with full width and wrapping height, overriding
        // any set in the layout file.
        binding.navHostFragmentContainer.layoutParams =
            CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
            )
        // Both tab graphs receive the same extras as start arguments.
        val navGraphIds = mapOf(
            KusDestination.KB.navigationId to bundleExtra,
            KusDestination.CHAT.navigationId to bundleExtra
        )
        val navControllerData = binding.kusBottomNavigationView.setupWithNavController(
            navGraphIds = navGraphIds,
            fragmentManager = supportFragmentManager,
            containerId = R.id.nav_host_fragment_container,
            intent = intent
        )

        currentNavController = navControllerData
        // Removing the listener before adding it keeps repeated emissions of the same controller
        // from registering it twice.
        navControllerData.observe(this) { navController ->
            navController.removeOnDestinationChangedListener(navControllerDestListener)
            navController.addOnDestinationChangedListener(navControllerDestListener)
        }

        // Selecting this item switches to the tab for the requested destination's graph.
        binding.kusBottomNavigationView.selectedItemId = destination.bottomViewId

        val badge = binding.kusBottomNavigationView
            .getOrCreateBadge(KusDestination.CHAT.bottomViewId)

        // Observed with this activity as owner; the badge is visible only while the unread count
        // is above zero.
        DranebexCore.getInstance().kusChatProvider().observeUnreadCount().observe(this) { badgeCount ->
            badge.isVisible = badgeCount > 0
        }
    }


    /**
     * Returns false when no controller has been emitted yet.
     */
    override fun onSupportNavigateUp(): Boolean =
        currentNavController?.value?.navigateUp() ?: false

    private fun showBottomNav() {
        binding.kusBottomNavigationView.show()
    }

    private fun hideBottomNav() {
        binding.kusBottomNavigationView.remove()
    }

    /**
     * Shows the bar on the four listed screens and removes it on every other one; as a property
     * initializer it is set at construction, before any navigation can use it.
     */
    private val navControllerDestListener =
        NavController.OnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.kus_conversation_dest,
                R.id.kus_kb_root_category_dest,
                R.id.kus_kb_sub_category_dest,
                R.id.kus_kb_article_dest -> showBottomNav()

                else -> hideBottomNav()
            }
        }
}
