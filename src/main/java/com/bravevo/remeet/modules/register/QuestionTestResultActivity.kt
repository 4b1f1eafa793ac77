/*
 * Shows a test result screen and lets the user either continue to the main screen or share a
 * rendered image of the result to QQ. testResult is lateinit, so initData must store it before
 * initView reads it. Sharing runs from the share button through a storage permission request to
 * shareToQQ. That method fills a separate shareLayout, draws its ScrollView into a bitmap, writes
 * it as a JPEG under getAppImgPath() and passes the file path to the Tencent SDK. Outcomes arrive
 * on shareListener, partly routed through onActivityResult. One random accent color per instance
 * tints both the screen and the shared image.
 */
package com.bravevo.remeet.modules.register

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.TestResult
import com.bravevo.remeet.extension.appImgPath
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.connect.share.QQShare
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import kotlinx.android.synthetic.main.activity_test_result.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class QuestionTestResultActivity : BaseActivity() {

    /**
     * randomColorStr picks an index from 0 to 4, so only the first five entries are ever used.
     */
    private val colors = arrayOf(
            "#8239e2",
            "#ff4829",
            "#feaf31",
            "#2088e5",
            "#f5453b")

    /**
     * Chosen once per instance; colors is declared above, so it is already initialized when this
     * initializer calls randomColorStr.
     */
    private var color = Color.parseColor(randomColorStr())

    private lateinit var testResult: TestResult

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_result)
        initView()
        initEvent()
    }

    override fun initData(savedBundle: Bundle) {
        super.initData(savedBundle)
        // Reads the result under IntentKey.RESULT_DATA; initView reads testResult, so this must
        // come first.
        testResult = savedBundle.getParcelable(IntentKey.RESULT_DATA)
    }

    private fun initView() {
        shareQQBtn.setTextColor(color)
        containerRl.setBackgroundColor(color)

        headIv.loadHeadImg()

        var nickName = User.nickName
        // Appends the possessive particle only when missing, so "A" becomes "A的" and "A的" stays
        // unchanged; a null nickname is left as is.
        if (nickName != null && !nickName.endsWith("的")) {
            nickName += "的"
        }
        nicknameTv.text = nickName

        resultTitleTv.text = testResult.resultTitle

        val percent = testResult.allPeoplePercentage.toFloat()
        // The value is a fraction scaled to percent, so 0.25 shows as "25.0%".
        percentTv.text = "在人群中占比：" + (percent * 100).toString() + "%"

        // Lets long result text scroll inside the TextView.
        resultTv.movementMethod = ScrollingMovementMethod.getInstance()
        resultTv.text = testResult.resultContent
    }

    private fun initEvent() {
        enterBtn.setOnClickListener {
            // Finishing here keeps Back from returning to the result screen.
            startActivity<MainActivity>()
            finish()
        }

        shareQQBtn.setOnClickListener {
            shareImgToQQ()
        }
    }

    private fun hideQRCode() {
        // Brings back the button row and hides the share row; used after a cancelled share.
        btnRl.visibility = View.VISIBLE
        shareRl.visibility = View.INVISIBLE
    }

    private fun showQRCode() {
        btnRl.visibility = View.INVISIBLE
        shareRl.visibility = View.VISIBLE
    }

    private fun randomColorStr(): String {
        val index = Random().nextInt(5)
        return colors[index]
    }

    private fun shareImgToQQ() {
        val rxPermissions = RxPermissions(this)
        // The JPEG is written to external storage, so sharing only goes on when both permissions
        // are granted.
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { hasPermission ->
                    if (!hasPermission) {
                        toast("您拒绝应用访问sd卡，分享功能无法使用")
                    } else {
                        shareToQQ()
                    }
                }
    }

    private fun shareToQQ() {
        // The capture comes from the ScrollView inside shareLayout, not from the visible screen.
        val containerSv = shareLayout.find<ScrollView>(R.id.containerSv)

        // Fills shareLayout before drawing, so the bitmap shows the current result.
        initShareLayout()

        val bitmap = getScrollViewBitmap(containerSv)
        // When storage is not mounted, nothing is written and no share starts.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {


            val dir = File(appImgPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // Each share writes a new file named after the current time in milliseconds.
            val file = File(appImgPath, System.currentTimeMillis().toString() + ".jpg")

            val fileString = file.absolutePath
            XLog.i("QuestionTestResultActivity", fileString)
            if (!file.exists()) {
                file.createNewFile()
            }
            var out: FileOutputStream? = null

            try {
                out = FileOutputStream(file)
                // Quality 100 is the highest JPEG quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            } catch (e: Exception) {
                e.printStackTrace()
                return
            } finally {
                out?.close()
            }

            val tencent: Tencent = Tencent.createInstance(resources
                    .getString(R.string.tencent_app_id), this)
            val params: Bundle = Bundle()
            params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE)
            params.putString("imageLocalUrl", file.absolutePath)
            // The outcome is reported later on shareListener.
            tencent.shareToQQ(this, params, shareListener)
            containerSv.isDrawingCacheEnabled = false
        }
    }

    /**
     * 截屏生成图片要分享的内容
     */
    private fun initShareLayout() {
        // These locals shadow the screen's synthetic view properties, so every lookup below hits
        // the share layout's copies.
        val shareLayout = shareLayout as View

        val shareQQBtn = shareLayout.find<Button>(R.id.shareQQBtn)
        val containerRl = shareLayout.find<RelativeLayout>(R.id.containerRl)
        val headIv = shareLayout.find<ImageView>(R.id.headIv)
        val nicknameTv = shareLayout.find<TextView>(R.id.nicknameTv)
        val resultTitleTv = shareLayout.find<TextView>(R.id.resultTitleTv)
        val percentTv = shareLayout.find<TextView>(R.id.percentTv)
        val resultTv = shareLayout.find<TextView>(R.id.resultTv)

        shareQQBtn.setTextColor(color)
        containerRl.setBackgroundColor(color)

        headIv.loadHeadImg()

        // Unlike initView, the nickname is shown here without the appended particle.
        nicknameTv.text = User.nickName

        resultTitleTv.text = testResult.resultTitle

        val percent = testResult.allPeoplePercentage.toFloat()
        percentTv.text = "在人群中占比：" + (percent * 100).toString() + "%"

        resultTv.movementMethod = ScrollingMovementMethod.getInstance()
        resultTv.text = testResult.resultContent
    }

    /**
     * Success leaves for the main screen, cancel restores the buttons, and an error is only
     * logged.
     */
    private val shareListener = object : IUiListener {
        override fun onComplete(any: Any?) {
            XLog.i("Share", "分享成功")
            startActivity<MainActivity>()
            finish()
        }

        override fun onCancel() {
            hideQRCode()
            toast("取消分享")
            XLog.i("Share", "分享取消")
        }

        override fun onError(uiError: UiError?) {
            XLog.i("Share", "分享错误")
        }
    }

    // QQ分享的回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Hands the returned data to the SDK, which reports the outcome on shareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener)

        // For this one request and result code pair, the data is also passed to handleResultData.
        if (requestCode == 10100 && resultCode == 10103) {
            Tencent.handleResultData(data, shareListener)
        }
    }

    /**
     * 获取ScrollView形式的view的截图,适用于在生成长截图时
     */
    private fun getScrollViewBitmap(scrollView: ScrollView): Bitmap {
        // Sums the child heights so the bitmap covers the full content and not just the visible
        // area. For example, an 1800 px child plus 40 becomes 1840 px.
        var h = 0
        for (i in 0 until scrollView.childCount) {
            h += scrollView.getChildAt(i).height
        }
        h += 40

        // ARGB_8888 uses 4 bytes per pixel, so a 1080 × 1840 capture takes about 7.9 MB.
        val bitmap = Bitmap.createBitmap(scrollView.width, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        scrollView.draw(canvas)
        return bitmap
    }


}
