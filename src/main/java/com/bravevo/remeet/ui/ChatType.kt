/*
 * Chat modes a user can pick; ChatTypeDialog only ever reports VOICE or WORD.
 */
package com.bravevo.remeet.ui

enum class ChatType {
    VOICE,
    WORD,
    NORMAL,
}
