/*
 * Declares an empty class with no fields or members.
 */
package com.bravevo.remeet.common

class NullObject {


}
