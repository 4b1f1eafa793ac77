package com.bravevo.remeet.common

import com.bravevo.remeet.modules.chat.expression.ExpressionData

/*匹配表情*/
data class MatchStickers(
    val matchStickerList: List<ExpressionData>
)
