package com.example.romaniatvonline

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TvViewModel : ViewModel() {
    private val apiService = ApiService.create()
    
    private val _channels = MutableStateFlow<List<TvChannel>>(emptyList())
    private val _category = MutableStateFlow("Toate")
    val category: StateFlow<String> = _category.asStateFlow()
    
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    val filteredChannels: StateFlow<List<TvChannel>> = combine(_channels, _category, _query) { channels, cat, q ->
        if (q.isNotEmpty()) {
            channels.filter { it.title.contains(q, ignoreCase = true) }
        } else if (cat != "Toate") {
            channels.filter { ch ->
                ch.genres.any { 
                    it.equals(cat, ignoreCase = true) || 
                    (cat == "Stiri" && it.equals("\u0218tiri", ignoreCase = true)) ||
                    (cat == "Muzica" && it.equals("Muzic\u0103", ignoreCase = true))
                }
            }
        } else channels
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _selected = MutableStateFlow<TvChannel?>(null)
    val selected: StateFlow<TvChannel?> = _selected.asStateFlow()
    
    val isLoading = MutableStateFlow(true)

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            isLoading.value = true
            _error.value = null
            try {
                // Load ad config (failure is ignored)
                try {
                    val config = apiService.getAdsConfig()
                    AdManager.setConfig(config)
                } catch (e: Exception) {
                    // Silent fail
                }

                // Load channels
                val res = apiService.getChannels()
                _channels.value = res.items
                if (res.items.isNotEmpty()) {
                    _selected.value = res.items.first()
                }
                
                // Update EPG for each channel
                res.items.forEach { ch ->
                    launch {
                        try {
                            val epg = apiService.getEpg(ch.slug)
                            updateEpg(ch.id, epg)
                        } catch (e: Exception) {
                            // Silent fail for EPG
                        }
                    }
                }
            } catch (e: Exception) {
                _error.value = "Ne pare r\u0103u, reveni\u021bi c\u00e2t mai repede posibil!"
            } finally {
                isLoading.value = false
            }
        }
    }

    private fun updateEpg(id: Int, e: EpgResponse) {
        _channels.value = _channels.value.map { if (it.id == id) it.copy(epgResponse = e) else it }
        if (_selected.value?.id == id) {
            _selected.value = _selected.value?.copy(epgResponse = e)
        }
    }

    fun select(ch: TvChannel) {
        _selected.value = ch
    }

    fun setCat(c: String) {
        _category.value = c
    }

    fun setQ(q: String) {
        _query.value = q
    }

    fun next() {
        val list = filteredChannels.value
        val idx = list.indexOfFirst { it.id == _selected.value?.id }
        if (idx != -1 && idx < list.size - 1) _selected.value = list[idx + 1]
    }

    fun prev() {
        val list = filteredChannels.value
        val idx = list.indexOfFirst { it.id == _selected.value?.id }
        if (idx > 0) _selected.value = list[idx - 1]
    }

    val categories = listOf("Toate", "Generale", "Stiri", "Sport", "Filme", "Copii", "Diverse", "Muzica")
}
