package com.dranebex.ui.utils.extensions

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation

/**
 * Adds the given [[obj]] to the value of the [[MutableLiveData]] by concatenating the new [[obj]] and the
 * current [[value]] then posting the concatenated value to the [[MutableLiveData]]
 */
operator fun MutableLiveData<KusResult<List<Any>>>.plusAssign(obj: Any) {
    // The list is read and set on the main thread, in the order of the calls, so each add builds
    // on the one before it even when both are made before either is applied.
    Handler(Looper.getMainLooper()).post {
        val newList = value?.dataOrNull?.toMutableList() ?: mutableListOf()
        newList.add(obj)
        // Any current error or loading result is replaced by a Success holding only the collected
        // items.
        value = KusResult.Success(newList)
    }
}

/**
 * Adds the given [[list]] to the value of the [[MutableLiveData]] by concatenating the new [[list]] and the
 * current [[value]] then posting the concatenated value to the [[MutableLiveData]]
 */
operator fun MutableLiveData<KusResult<List<Any>>>.plusAssign(list: List<Any>) {
    // Same as the single-object form: read and set on the main thread, so rapid calls keep every
    // item.
    Handler(Looper.getMainLooper()).post {
        val newList = value?.dataOrNull?.toMutableList() ?: mutableListOf()
        newList.addAll(list)
        value = KusResult.Success(newList)
    }
}

/**
 * Adds the given [[obj]] to the beginning of the the [[MutableLiveData]] value and posts the new list to [[MutableLiveData]]
 */
fun <T> MutableLiveData<KusResult<List<T>>>.addToStart(obj: T) {
    // A set drops duplicates, so if obj equals an existing element it is kept once, at the front,
    // and the old copy is removed. Duplicates among the current items are also collapsed, so the
    // posted list can be shorter than before plus one.
    val list = mutableSetOf(obj)
    list.addAll(value?.dataOrNull?.toMutableSet() ?: mutableSetOf())
    // Elements keep insertion order in the set, so the new object stays first.
    postValue(KusResult.Success(list.toList()))
}

/**
 * Adds the given [[conversation]] to the [[MutableLiveData]] value if it is not found in it and if the
 * value is found , an update will occur for the conversation in the value
 */
fun MutableLiveData<KusResult<List<KusConversation>>>.addOrReplace(conversation: KusConversation) {
    // When there is no current data, the list starts as just this conversation, so the lookup
    // below finds it and the replace branch re-sets it rather than adding a second copy.
    val list = value?.dataOrNull?.toMutableList() ?: mutableListOf(conversation)
    val index = list.indexOfFirst { it.id == conversation.id }
    if (index == -1) list.add(conversation)
    else list[index] = conversation
    postValue(KusResult.Success(list))
}

/**
 * Removes the first conversation with the same [[conversation.id]] as the given [[conversation]] from the
 * [[MutableLiveData]] value and posts the resulting list to the [[MutableLiveData]]
 */
fun MutableLiveData<KusResult<List<KusConversation>>>.remove(conversation: KusConversation) {
    // When there is no current data, the list starts with this conversation only so the lookup
    // finds it and removes it, giving an empty list.
    val list = value?.dataOrNull?.toMutableList() ?: mutableListOf(conversation)
    val index = list.indexOfFirst { it.id == conversation.id }
    // Only the first match by id is removed; later entries with the same id stay.
    if (index != -1) list.removeAt(index)
    postValue(KusResult.Success(list))
}

/**
 * Combines two [LiveData] with one combining function. The result of combining
 * the two [LiveData] is a [LiveData] that will be executed once both [LiveData] has data
 * and one of them receives a change.
 *
 * @param other The other [LiveData] to be added to a sequential expression.
 * @param combiner The function that defines the logic to combine data from both [LiveData].
 */
fun <A, B, Result> LiveData<A>.combine(other: LiveData<B>, combiner: (A, B) -> Result): LiveData<Result> {
    return MediatorLiveData<Result>().apply {
        // A null value from this source's partner holds back emission, so nothing is posted until
        // both sides have a value. A null emitted by this source itself is still passed to the
        // combiner.
        addSource(this@combine) {
            other.value?.let { otherValue ->
                postValue(combiner(it, otherValue))
            }
        }
        // Each side reads the other's current value, so a change on either source recombines with
        // the latest value of the other.
        addSource(other) {
            this@combine.value?.let { thisValue ->
                postValue(combiner(thisValue, it))
            }
        }
    }
}

/**
 * Combines three [LiveData] with one combining function. The result of combining
 * the three [LiveData] is a [LiveData] that will be executed once all [LiveData] have data
 * and one of them receives a change.
 *
 * @param other1 The first [LiveData] to be added to a sequential expression.
 * @param other2 The second [LiveData] to be added to a sequential expression.
 * @param combiner The function that defines the logic to combine data from all [LiveData].
 */
fun <A, B, C, Result> LiveData<A>.combine(
    other1: LiveData<B>, other2: LiveData<C>,
    combiner: (A, B, C) -> Result
): LiveData<Result> {
    return MediatorLiveData<Result>().apply {
        // Every source repeats the same pattern: the emitting value is taken from the callback and
        // the rest from their current value.
        addSource(this@combine) {
            val otherValue1 = other1.value
            val otherValue2 = other2.value

            // A null from the emitting source is passed through; only the non-emitting sources
            // must be non-null.
            if (otherValue1 != null && otherValue2 != null) {
                postValue(combiner(it, otherValue1, otherValue2))
            }
        }

        addSource(other1) {
            val thisValue = this@combine.value
            val otherValue2 = other2.value

            if (thisValue != null && otherValue2 != null) {
                postValue(combiner(thisValue, it, otherValue2))
            }
        }

        addSource(other2) {
            val thisValue = this@combine.value
            val otherValue1= other1.value

            if (thisValue != null && otherValue1 != null) {
                postValue(combiner(thisValue, otherValue1, it))
            }
        }
    }
}

/**
 * Combines four [LiveData] with one combining function. The result of combining
 * the four [LiveData] is a [LiveData] that will be executed once all [LiveData] have data
 * and one of them receives a change.
 *
 * @param other1 The first [LiveData] to be added to a sequential expression.
 * @param other2 The second [LiveData] to be added to a sequential expression.
 * @param other3 The third [LiveData] to be added to a sequential expression.
 * @param combiner The function that defines the logic to combine data from all [LiveData].
 */
fun <A, B, C, D, Result> LiveData<A>.combine(
    other1: LiveData<B>, other2: LiveData<C>, other3: LiveData<D>,
    combiner: (A, B, C, D) -> Result
): LiveData<Result> {
    // Emits only after all four sources hold non-null values; any later change on one of them
    // recombines with the current values of the rest.
    return MediatorLiveData<Result>().apply {
        addSource(this@combine) {
            val otherValue1 = other1.value
            val otherValue2 = other2.value
            val otherValue3 = other3.value

            if (otherValue1 != null && otherValue2 != null && otherValue3 != null) {
                postValue(combiner(it, otherValue1, otherValue2, otherValue3))
            }
        }

        addSource(other1) {
            val thisValue = this@combine.value
            val otherValue2 = other2.value
            val otherValue3 = other3.value

            if (thisValue != null && otherValue2 != null && otherValue3 != null) {
                postValue(combiner(thisValue, it, otherValue2, otherValue3))
            }
        }

        addSource(other2) {
            val thisValue = this@combine.value
            val otherValue1 = other1.value
            val otherValue3 = other3.value

            if (thisValue != null && otherValue1 != null && otherValue3 != null) {
                postValue(combiner(thisValue, otherValue1, it, otherValue3))
            }
        }

        addSource(other3) {
            val thisValue = this@combine.value
            val otherValue1 = other1.value
            val otherValue2 = other2.value

            if (thisValue != null && otherValue1 != null && otherValue2 != null) {
                postValue(combiner(thisValue, otherValue1, otherValue2, it))
            }
        }
    }
}

/**
 * Combines five [LiveData] with one combining function. The result of combining
 * the five [LiveData] is a [LiveData] that will be executed once all [LiveData] have data
 * and one of them receives a change.
 *
 * @param other1 The first [LiveData] to be added to a sequential expression.
 * @param other2 The second [LiveData] to be added to a sequential expression.
 * @param other3 The third [LiveData] to be added to a sequential expression.
 * @param other4 The fourth [LiveData] to be added to a sequential expression.
 * @param combiner The function that defines the logic to combine data from all [LiveData].
 */
fun <A, B, C, D, E, Result> LiveData<A>.combine(
    other1: LiveData<B>, other2: LiveData<C>, other3: LiveData<D>, other4: LiveData<E>,
    combiner: (A, B, C, D, E) -> Result
): LiveData<Result> {
    // Emits only after all five sources hold non-null values, with the argument order fixed as
    // receiver, other1 through other4 regardless of which one changed.
    return MediatorLiveData<Result>().apply {
        addSource(this@combine) {
            val otherValue1 = other1.value
            val otherValue2 = other2.value
            val otherValue3 = other3.value
            val otherValue4 = other4.value

            if (otherValue1 != null && otherValue2 != null && otherValue3 != null && otherValue4 != null) {
                postValue(combiner(it, otherValue1, otherValue2, otherValue3, otherValue4))
            }
        }

        addSource(other1) {
            val thisValue = this@combine.value
            val otherValue2 = other2.value
            val otherValue3 = other3.value
            val otherValue4 = other4.value

            if (thisValue != null && otherValue2 != null && otherValue3 != null && otherValue4 != null) {
                postValue(combiner(thisValue, it, otherValue2, otherValue3, otherValue4))
            }
        }

        addSource(other2) {
            val thisValue = this@combine.value
            val otherValue1 = other1.value
            val otherValue3 = other3.value
            val otherValue4 = other4.value

            if (thisValue != null && otherValue1 != null && otherValue3 != null && otherValue4 != null) {
                postValue(combiner(thisValue, otherValue1, it, otherValue3, otherValue4))
            }
        }

        addSource(other3) {
            val thisValue = this@combine.value
            val otherValue1 = other1.value
            val otherValue2 = other2.value
            val otherValue4 = other4.value

            if (thisValue != null && otherValue1 != null && otherValue2 != null && otherValue4 != null) {
                postValue(combiner(thisValue, otherValue1, otherValue2, it, otherValue4))
            }
        }

        addSource(other4) {
            val thisValue = this@combine.value
            val otherValue1 = other1.value
            val otherValue2 = other2.value
            val otherValue3 = other3.value

            if (thisValue != null && otherValue1 != null && otherValue2 != null && otherValue3 != null) {
                postValue(combiner(thisValue, otherValue1, otherValue2, otherValue3, it))
            }
        }
    }
}
