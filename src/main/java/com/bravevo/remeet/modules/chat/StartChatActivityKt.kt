package com.bravevo.remeet.modules.chat
