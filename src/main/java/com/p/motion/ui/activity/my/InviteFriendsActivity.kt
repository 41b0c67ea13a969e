/*
 * Shows an invitation QR code built from the stored qr_url, lets the user save the shown code
 * image to the photo album, and opens the invitation record list from the title bar's right
 * action. initData encodes the URL into a 100×100 bitmap with the launcher icon in its centre and
 * loads it into codeView through Glide. The save button later draws that view back into a bitmap,
 * so it saves whatever the view shows at click time.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton

import com.blankj.utilcode.util.ImageUtils
import com.github.yoojia.qrcode.qrcode.QRCodeEncoder
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.glide.GlideApp
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @desc：邀请好友入口页面
 */
class InviteFriendsActivity : AppActivity() {


    companion object {
        fun start(context: Context) {  //跳转页面
            context.startActivity(Intent(context, InviteFriendsActivity::class.java))
        }
    }

    /**
     * Both views are looked up lazily on first access, after the layout from getLayoutId is set.
     */
    private val saveView: AppCompatButton? by lazy {
        findViewById(R.id.btn_save_image)
    }
    private val codeView: ImageView? by lazy {
        findViewById(R.id.iv_qr_code)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_friends
    }

    override fun initView() {
        //保存图片

        saveView!!.setOnClickListener {
            // The ImageView is drawn into a new bitmap at click time, so the saved image is what
            // codeView currently shows rather than qrBitmap itself.
            val bitmap = ImageUtils.view2Bitmap(codeView)
            // runCatching turns any exception into null. A thrown error and a null result from
            // save2Album both lead to the failure toast.
            val saved = runCatching { ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG) }.getOrNull()

            ToastUtils.show(if (saved != null) "保存成功" else "保存失败")

        }
    }

    override fun initData() {
        //生成邀请二维码

        //先加载一个中心图标
        val logoBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        //构造二维码
        val qrCodeEncoder = QRCodeEncoder.Builder()
            .width(100)
            .height(100)
            .paddingPx(0)
            .marginPt(3)
            .centerImage(logoBitmap)
            .build()
        // Encodes the stored qr_url value; encode returns the finished Bitmap, so this runs on the
        // thread that calls initData.
        val qrBitmap = qrCodeEncoder.encode(MMKVUtils.getString("qr_url", ""))
        // Glide loads the in-memory QR bitmap into codeView.
        GlideApp.with(this)
            .load(qrBitmap)
            .into(codeView!!)
    }

    /**
     * The title bar's right action opens the full invitation record list.
     */
    override fun onRightClick(view: View) {
        //全部邀请记录
        InvitationRecordActivity.start(this)
    }

    /**
     * @desc：保存图片
     */
    private fun saveImage() :Boolean {
        try {
            val picLayout =
                this.window.decorView.rootView.findViewById<View>(R.id.cl_pic) as LinearLayout
            picLayout.isDrawingCacheEnabled = true
            val bitmap = Bitmap.createBitmap(picLayout.getDrawingCache())
            picLayout.isDrawingCacheEnabled = false
            val fileName =
                "MyImage_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                    Date()
                ) + ".png"
            val dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            val pathStr = dir.toString() + "/" + fileName

            LogUtil.e("保存的图片：$dir  pathStr: $pathStr")
            val imageFile: File = File(dir, fileName)
            try {
                val fos = FileOutputStream(imageFile)
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100, fos
                )
                fos.flush()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            //通知系统扫描该文件，以便显示在相册中
            MediaScannerConnection.scanFile(
                this,
                arrayOf(pathStr),
                null,
                null
            )
            return true
        } catch (e: Exception) {
            LogUtil.e("图片保存异常：$e")

            return false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
