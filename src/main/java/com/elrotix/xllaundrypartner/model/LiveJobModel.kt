/*
 * Holds six text fields describing one live job entry.
 */
package com.elrotix.xllaundrypartner.model

class LiveJobModel(
        var strProfile:String,
        var strName:String,
        var strCode:String,
        var strDateTime:String,
        var strWashFold:String,
        var strcollectCode:String
)
