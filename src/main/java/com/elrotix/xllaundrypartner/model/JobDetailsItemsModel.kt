/*
 * Holds four text fields describing a job's items.
 */
package com.elrotix.xllaundrypartner.model

class JobDetailsItemsModel(
        var strProductsMen: String,
        var strSignature: String,
        var strAddOns: String,
        var strcode: String
)
