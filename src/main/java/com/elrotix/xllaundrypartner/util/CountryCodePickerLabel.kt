package com.elrotix.xllaundrypartner.util

import com.hbb20.CountryCodePicker

/**
 * Sets the title, search hint and no-result text of the picker's country dialog.
 */
fun CountryCodePicker.setLabel(title: String, search: String, noResult: String) {
    setCustomDialogTextProvider(object : CountryCodePicker.CustomDialogTextProvider {
        override fun getCCPDialogTitle(language: CountryCodePicker.Language, defaultTitle: String) = title

        override fun getCCPDialogSearchHintText(language: CountryCodePicker.Language, defaultSearchHintText: String) = search

        override fun getCCPDialogNoResultACK(language: CountryCodePicker.Language, defaultNoResultAck: String) = noResult
    })
}
