/*
 * Holds a side menu row's icon resource, title and selection flag.
 */
package com.elrotix.xllaundrypartner.model

data class SideMenuModel(

var sideMenuImage: Int,
var sideMenuTitle: String,
var isClicked: Boolean? = false

)
