/*
 * Holds a single title string for a job detail entry.
 */
package com.elrotix.xllaundrypartner.model

class JobDetailsSubModel(
        var strTitle: String
)
