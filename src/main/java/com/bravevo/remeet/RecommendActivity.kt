/*
 * Shows a RecommendFragment with audioLimit turned off, plus a back button, and closes itself when
 * SingleConnectSession reports a match through matched(). The listener is registered in onCreate
 * and removed in onDestroy, so each created instance is registered exactly once. The fragment
 * instance is carried across recreation by the fragment manager under one key.
 */
package com.bravevo.remeet

import android.os.Bundle
import android.widget.Button

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.modules.chat.ConnectSessionListener
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.modules.main.fragment.RecommendFragment

class RecommendActivity : BaseActivity(), ConnectSessionListener {
    private lateinit var recommendFragment: RecommendFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend)
        SingleConnectSession.registerListener(this)
        // On recreation, the fragment saved in onSaveInstanceState is fetched under the same
        // "RecommendFragment" key, so the two keys must stay identical.
        recommendFragment = if (savedInstanceState != null) {
            supportFragmentManager.getFragment(savedInstanceState, "RecommendFragment") as RecommendFragment
        } else {
            RecommendFragment()
        }
        recommendFragment.audioLimit = false
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main, recommendFragment).commit()
        findViewById<Button>(R.id.backBtn).setOnClickListener { finish() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        supportFragmentManager.putFragment(outState, "RecommendFragment", recommendFragment)
    }

    /**
     * ConnectSessionListener callback: any reported match ends this screen.
     */
    override fun matched() {
        finish()
    }

    override fun onDestroy() {
        SingleConnectSession.unregisterListener(this)
        super.onDestroy()
    }
}
