/*
 * Holds a list of topics, as returned in a response's data.
 */
package com.bravevo.remeet.modules.main

import com.bravevo.remeet.common.Topic

data class TopicsData(val list: List<Topic>)
