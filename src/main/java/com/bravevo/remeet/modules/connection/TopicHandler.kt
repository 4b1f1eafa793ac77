/*
 * Declares an empty marker interface with no members of its own.
 */
package com.bravevo.remeet.modules.connection

interface TopicHandler
