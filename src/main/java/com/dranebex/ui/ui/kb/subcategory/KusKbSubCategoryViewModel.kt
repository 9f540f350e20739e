/*
 * Holds the state of one category screen. fetchCategoryById runs at init, and again whenever the
 * screen calls it, and puts the provider's result into the private category LiveData. The UI data,
 * noResult and networkError are all derived from that one value. Connectivity is passed through
 * and also turned into reconnect events, and branding comes from chat settings fetched once. The
 * factory passes the four dependencies to the view model, and the args class reads the category id
 * from a Bundle.
 */
package com.dranebex.ui.ui.kb.subcategory

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavArgs
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.utils.reconnectEvents
import com.dranebex.ui.utils.helpers.KusLocalization
import kotlinx.coroutines.launch

/** What a category screen shows. */
internal data class KusSubCategoriesUiData(
    val title: String?,
    val categoryDescription: String?,
    val subCategories: List<KusKbCategory>?,
    val articles: List<KusKbArticle>?,
)

/** One category of the knowledge base: its description, child categories and articles. */
internal class KusKbSubCategoryViewModel(
    private val categoryId: String,
    private val kbProvider: KusKbProvider,
    private val chatProvider: KusChatProvider,
    connectivityLiveData: LiveData<Boolean>,
) : ViewModel() {
    /**
     * This holds the latest fetch result. It stays empty until the first fetch finishes, so
     * nothing derived from it emits before then.
     */
    private val category = MutableLiveData<KusResult<KusKbCategory>>()

    /**
     * Only a successful result with data sets a value. An error leaves the last good data on
     * screen.
     */
    val subCategoriesUiData: LiveData<KusSubCategoriesUiData> = MediatorLiveData<KusSubCategoriesUiData>().apply {
        addSource(category) { result ->
            result.dataOrNull?.let { value = KusSubCategoriesUiData(it.name, it.description, it.categories, it.articles) }
        }
    }
    /**
     * This is true only when data exists and both lists are null or empty. For example,
     * categories=[] with articles=null gives true, while an error gives false.
     */
    val noResult: LiveData<Boolean> = category.map { it.dataOrNull?.let { c -> c.categories.isNullOrEmpty() && c.articles.isNullOrEmpty() } == true }
    val networkConnected: LiveData<Boolean> = connectivityLiveData
    /**
     * The connectivity value is read once, when the result arrives, and is not observed. An error
     * while offline (false) gives false. An error while online, or while the state is still
     * unknown (null), gives true.
     */
    val networkError: LiveData<Boolean> = category.map { it is KusResult.Error && networkConnected.value != false }
    /**
     * reconnectEvents is called once, so all emissions share one wasOffline flag. The sequence
     * true, false, true yields the events false, false, true.
     */
    val tryReconnect: LiveData<KusEvent<Boolean>> = connectivityLiveData.map(reconnectEvents())
    /**
     * The settings are fetched once, when the view model is created. A failed fetch or a missing
     * field means branding is shown (true).
     */
    val dranebexBranding: LiveData<Boolean> = liveDataOf { chatProvider.getChatSettings().dataOrNull?.showBrandingIdentifier ?: true }

    init {
        fetchCategoryById()
    }

    /**
     * The returned LiveData holds null until the block returns on the view model's scope.
     */
    private fun <T> liveDataOf(block: suspend () -> T) = MutableLiveData<T>().also { data -> viewModelScope.launch { data.value = block() } }

    /**
     * Every call launches a new fetch. If fetches overlap, category takes whichever result
     * finishes last.
     */
    fun fetchCategoryById() {
        viewModelScope.launch { category.value = kbProvider.fetchCategoryById(categoryId, KusLocalization.kbLocale) }
    }
}

internal class KusKbSubCategoryViewModelFactory(
    private val categoryId: String,
    private val kbProvider: KusKbProvider,
    private val chatProvider: KusChatProvider,
    private val connectivityLiveData: LiveData<Boolean>,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: this view model is returned whatever class is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        KusKbSubCategoryViewModel(categoryId, kbProvider, chatProvider, connectivityLiveData) as T
}

/** The category screen's argument; "invalid_page" when the graph starts here without one. */
data class KusKbSubCategoryFragmentArgs(val categoryId: String = "invalid_page") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = KusKbSubCategoryFragmentArgs(bundle.getString("categoryId") ?: "invalid_page")
    }
}
