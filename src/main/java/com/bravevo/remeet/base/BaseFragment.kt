/*
 * Base for the app's fragments: forwards hidden, pause, resume and visibility-hint changes to
 * GrowingIO's VdsAgent, keeps the host activity once it is created, and records when the view
 * exists.
 */
package com.bravevo.remeet.base

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import com.growingio.android.sdk.agent.VdsAgent

abstract class BaseFragment : Fragment() {
    /**
     * Casts the host on first access and caches the result, so it needs an attached BaseActivity
     * host at that moment.
     */
    val baseActivity by lazy { activity as BaseActivity }
    var mActivity: Activity? = null
    /**
     * Set to true in onViewCreated; this class never sets it back to false.
     */
    var viewReady = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = activity
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewReady = true
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        VdsAgent.onFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }
}
