/*
 * Empty open base class that ChatManager extends.
 */
package com.bravevo.remeet.modules.chat.manager

open class Manager {

}
