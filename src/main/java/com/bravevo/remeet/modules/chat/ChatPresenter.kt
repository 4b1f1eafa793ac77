/*
 * Connects ChatView to ChatFlow for topic chats and keeps a CountUtil countdown in step with the
 * topic. The presenter registers itself in ChatFlow under TAG when it is built, and releaseView
 * removes it again. Local actions such as pause, resume and keep go to ChatFlow and the counter.
 * The on* methods react to the peer by updating the view and the counter. Topic messages arrive as
 * JSON TopicData and decide whether this side is master or slave.
 */
package com.bravevo.remeet.modules.chat

import com.google.gson.Gson
import com.bravevo.remeet.common.TalkTopic
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.util.CountUtil

class ChatPresenter {

	/**
	 * This is the countdown length given to CountUtil, and the value both displays show after a
	 * topic reset.
	 */
	private val COUNT = 59
	private var view: ChatView? = null
	private val countUtil = CountUtil(COUNT)
	//是否主题发起者
	private var isMaster = false
	private var topicPause = false
	private val gson = Gson()

	companion object {
		const val TAG = "ChatPresenter"
	}

	init {
		ChatFlow.put(TAG, this)
	}

	fun initView(view: ChatView) {
		this.view = view
		//当用户进入chat activity时，如果已经是聊天状态，并直接启动主题界面
		if (ChatFlow.status == ChatFlow.CHATTING) {
			// The role comes from the session topic and is false when there is no topic.
			isMaster = SingleConnectSession.topic?.isMaster ?: false
			countUtil.startCount()
			// The lambda reads isMaster on each tick, so a later role change in onTopicChanged
			// sends the following ticks to the other view.
			countUtil.setIntervalTrigger {
				if (isMaster)
					view.masterCountDown(it)
				else
					view.slaveCountDown(it)
			}
			countUtil.setCountFinish {
				if (isMaster)
					view.masterCountFinish()
				else
					view.slaveCountFinish()
			}
		}
	}

	fun switchTopicPauseStatus() {
		// topicPause tracks only pauses made on this side. Each call flips it and sends the
		// matching pause or resume to ChatFlow, the counter and the view.
		topicPause = !topicPause
		if (topicPause) {
			pauseTopic()
			view?.pauseTopic()
		} else {
			resumeTopic()
			view?.resumeTopic()
		}
	}

	/**
	 * 用户主动视图改变房主，包括放弃房主操作
	 */
	fun changeTopic(beMaster: Boolean = isMaster) {
		ChatFlow.changeTopic(beMaster)
	}

	fun pauseTopic() {
		ChatFlow.pauseTopic()
		countUtil.pauseCount()
	}

	fun resumeTopic() {
		ChatFlow.resumeTopic()
		countUtil.resumeCount()
	}

	fun keepTopic() {
		ChatFlow.keepTopic()
		countUtil.reset()
		countUtil.startCount()
	}

	fun onTopicPause() {
		view?.onTopicPause()
		countUtil.pauseCount()
	}

	fun onTopicResume() {
		view?.onTopicResume()
		countUtil.resumeCount()
	}

	fun onKeepTopic() {
		view?.onKeepTopic()
		countUtil.reset()
		countUtil.startCount()
	}


	fun onReceiveMessageFromUser(socketMessage: SocketMessage) {
		view?.onReceiveMessageFromUser(socketMessage)
	}

	fun onReceiveExpressionMessageFromUser(socketMessage: SocketMessage) {
		view?.onReceiveExpressionMessageFromUser(socketMessage)
	}

	fun onReceiveTopicMessage(socketMessage: SocketMessage) {
		// data must be a JSON String; any other type makes the cast throw ClassCastException.
		val topicData = gson.fromJson(socketMessage.data as String, TopicData::class.java)
		when (topicData.type) {
			TopicData.TOPIC_REPLY -> {
				onTopicChanged(TalkTopic(topicData.topic, "1", TalkTopic.bool2MasterSlaveValue(topicData.beMaster)))
			}
			TopicData.TOPIC_CHANGE -> {
				//对方主动跳过了话题
				onTopicChanged(TalkTopic(topicData.topic, "1", TalkTopic.bool2MasterSlaveValue(!topicData.beMaster)))
				replyTopic(topicData.topic, topicData.messageId, TopicData.TOPIC_REPLY_CHANGE)
			}
			else -> {
				onReceiveUnknownMessageFromUser(socketMessage)
			}
		}
	}

	fun onReceiveUnknownMessageFromUser(socketMessage: SocketMessage) {
		view?.onReceiveUnknownMessageFromUser(socketMessage)
	}

	fun onTopicChanged(topic: TalkTopic?) {
		topic?.let {
			// Resets the counter and shows the full COUNT on both displays without calling
			// startCount. The role is then taken from the topic.
			countUtil.reset()
			view?.masterCountDown(COUNT)
			view?.slaveCountDown(COUNT)
			isMaster = it.isMaster
			if (isMaster)
				view?.switchToMasterView()
			else
				view?.switchToSlaveView()
		}
	}

	fun sendChattingMessage(message: String) {
		view?.sendChattingMessage(message)
	}

	fun sendChattingExpressionMessage(message: String) {
		view?.sendChattingExpressionMessage(message)
	}

	fun releaseView() {
		// After this, view?. calls become no-ops. The counter is paused, and the presenter stops
		// receiving ChatFlow dispatches.
		view = null
		countUtil.pauseCount()
		ChatFlow.remove(TAG)
	}

	fun replyTopic(topic: String, messageId: Int, type: Int) {
		SingleConnectSession.user?.let {
			// Sends this side's current role and the received id plus one, so an id of 4 is
			// answered with 5. Nothing is sent when the session has no user.
			val data = gson.toJson(TopicData(isMaster, topic, messageId + 1, type))
			ChatFlow.sendChattingMessageTo(it.memberId, data, "topic_message")
		}
	}
}
