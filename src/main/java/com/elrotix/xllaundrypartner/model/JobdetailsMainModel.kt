/*
 * Holds a single title string for a main job detail heading.
 */
package com.elrotix.xllaundrypartner.model

class JobdetailsMainModel (var strTitle:String)
