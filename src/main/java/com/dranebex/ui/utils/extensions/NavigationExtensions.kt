package com.dranebex.ui.utils.extensions

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dranebex.ui.model.KusDestination
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Gives each navigation graph (with its start arguments) a NavHostFragment of its own, shown while
 * its item is selected; a graph's host is made when its item is first selected, and kept with its
 * back stack. The LiveData holds the NavController of the graph shown.
 */
internal fun BottomNavigationView.setupWithNavController(
    navGraphIds: Map<Int, Bundle?>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent,
): LiveData<NavController> {
    val selectedNavController = MutableLiveData<NavController>()
    // A stable tag per graph lets the manager find the same host again on later selections.
    fun tagOf(graphId: Int) = "bottomNavigation#$graphId"

    fun select(itemId: Int): Boolean {
        // The first graph whose destination maps to this item; with no match, false keeps the item
        // from being selected.
        val graphId = navGraphIds.keys.firstOrNull { graph ->
            KusDestination.values().any { it.navigationId == graph && it.bottomViewId == itemId }
        } ?: return false
        val existing = fragmentManager.findFragmentByTag(tagOf(graphId)) as NavHostFragment?
        val host = existing ?: NavHostFragment.create(graphId, navGraphIds[graphId])
        val transaction = fragmentManager.beginTransaction()
        // The other hosts are detached rather than removed, so they stay in the manager with their
        // back stacks.
        navGraphIds.keys.filter { it != graphId }
            .mapNotNull { fragmentManager.findFragmentByTag(tagOf(it)) }
            .forEach { transaction.detach(it) }
        if (existing == null) transaction.add(containerId, host, tagOf(graphId)) else transaction.attach(host)
        // Becoming the primary navigation fragment gives this host the back presses; committing
        // now makes navController usable on the next lines.
        transaction.setPrimaryNavigationFragment(host).setReorderingAllowed(true).commitNowAllowingStateLoss()
        // The intent's deep link is handled once, only when the host is first created.
        if (existing == null) host.navController.handleDeepLink(intent)
        // Observers receive the controller only after its host is attached.
        selectedNavController.value = host.navController
        return true
    }

    // Nothing is shown until an item is selected, e.g. by setting selectedItemId.
    setOnItemSelectedListener { select(it.itemId) }
    return selectedNavController
}
