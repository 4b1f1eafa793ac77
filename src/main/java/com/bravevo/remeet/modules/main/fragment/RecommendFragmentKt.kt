package com.bravevo.remeet.modules.main.fragment
