/*
 * Reads a jump code from the launching intent and routes to a chat screen or the main screen. For
 * TEXT_MATCH_CHAT it opens an IM chat with the matched session user. For TEXT_CHAT it uses the
 * intent's session id, falling back to MainActivity when that id is missing or empty. Both routes
 * then finish; any other code only logs an error and this activity stays open.
 */
package com.bravevo.remeet.modules.chat

import android.os.Bundle
import com.bravevo.remeet.IM
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.util.XLog
import org.jetbrains.anko.startActivity

class TransferActivity : BaseActivity() {
    val TAG = "TransferActivity";
    companion object {
        /**
         * Codes compared against the IntentKey.JUMP_AIM extra in jump().
         */
        var TEXT_MATCH_CHAT: Int = 1999
        var TEXT_CHAT: Int = 2000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        // If the extra is absent, the default 1 matches neither code, so jump() takes the error
        // branch.
        var aim = intent.getIntExtra(IntentKey.JUMP_AIM,1);
        jump(aim);
    }

    private fun jump(aim: Int) {
        if (aim == TEXT_MATCH_CHAT) {
            // With no connected user, the chat is opened with an empty id.
            var toId = SingleConnectSession.user?.memberId ?: "";
            IM.chatWith(this,toId);
            finish();
        } else if (aim == TEXT_CHAT) {
            //聊天界面,没有会话id的话就去主界面
            var toId = intent.getStringExtra(IntentKey.SESSION_ID);
            if(toId==null || toId.isEmpty()){
                startActivity<MainActivity>();
            }else{  IM.chatWith(this,toId);}

            finish();
        } else {
            XLog.e(TAG, "没有 $aim 的处理逻辑，请检查代码");
        }

    }
}
