package com.bravevo.remeet.common

//个人介绍
data class PersonalIntro(
        val personalLabel: String
) {


}
