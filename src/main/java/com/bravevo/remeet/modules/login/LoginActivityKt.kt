package com.bravevo.remeet.modules.login
