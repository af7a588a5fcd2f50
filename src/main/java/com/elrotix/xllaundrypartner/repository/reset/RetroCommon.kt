/*
 * Declares an empty class with no members, constructor arguments or behavior.
 */
package com.elrotix.xllaundrypartner.repository.reset

class RetroCommon
