/*
 * Collects feedback text and up to three images, uploads each picked image in its own multipart
 * request, then posts the text together with the image URLs the server returned. Each gallery pick
 * replaces the grid's list and starts a fresh round of uploads. imgUrls keeps one slot per picked
 * image in selection order, and pendingUploads counts requests still unanswered so the loading
 * dialog closes after the last one. Submitting sends the text and the filled slots in one request,
 * and on code 200 shows the message and closes the screen. Deleting an image from the preview
 * removes the same position from both the adapter and imgUrls.
 */
package com.p.motion.ui.activity.common

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.utils.DensityUtil
import com.p.motion.R
import com.p.motion.aop.SingleClick
import com.p.motion.app.AppActivity
import com.p.motion.bean.FeedbackBean
import com.p.motion.bean.UploadPicBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.selpic.FullyGridLayoutManager
import com.p.motion.selpic.GlideEngine
import com.p.motion.selpic.GridImageAdapter
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.io.File

class FeedbackActivity : AppActivity() {
    private val et1 : AppCompatEditText? by lazy { findViewById(R.id.et1) }
    private val rv1 : RecyclerView? by lazy { findViewById(R.id.rv1) }
    /** Each grid image's URL, in grid order; "" while its upload is pending or after it failed. */
    private val imgUrls = ArrayList<String>()
    /** Image uploads not answered yet; the dialog stays until there are none. */
    private var pendingUploads = 0
    /**
     * Backing list handed to GridImageAdapter in initPic; the grid shows these picked media.
     */
    private val mData: MutableList<LocalMedia> = ArrayList()
    var mAdapter : GridImageAdapter? = null
    var content : String = ""

    override fun initView() {
        setOnClickListener(R.id.tvBtn)
    }

    override fun initData() {
        initPic()
    }

    @SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvBtn ->{
                if (isFastClick()) {//防暴击
                    return
                }
                // The text is kept in a field so that submit can read it after the empty check
                // here.
                content = et1?.text.toString()
                if(TextUtils.isEmpty(content)){
                    toast("请输入您的反馈内容")
                    return
                }
                submit()
            }
        }
    }

    private fun submit(){
        val memberId = MMKVUtils.getString("uid", "")
        val map = HashMap<String, Any>()
        // Sends the URLs of the uploads that succeeded.
        map["photo"] =  imgUrls.filter { it.isNotEmpty() }
        map["content"] = content
        map["member_id"] =  memberId.toString()
        BackstageServiceCreator.create(SolnoNexApi::class.java).feedbackSubmit(map).enqueue(object : Callback<FeedbackBean> {
            override fun onResponse(call: Call<FeedbackBean>, response: Response<FeedbackBean>) {
                // A response with no body is passed to onFailure as an HttpException, so it is
                // only logged and the screen stays open.
                val bean = response.body() ?: return onFailure(call, HttpException(response))
                if (bean.code == 200) {
                    toast(bean.msg)
                    finish()
                } else {
                    LogUtil.e("上传数据失败："+bean.msg)
                }
            }

            override fun onFailure(call: Call<FeedbackBean>, t: Throwable) {
                LogUtil.e("上传图片失败！${t}")
            }
        })
    }

    /**
     * 选择图片相关
     */
    private fun initPic(){
        rv1?.layoutManager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        val itemAnimator = rv1?.itemAnimator
        // Change animations are turned off only when the RecyclerView has an item animator.
        if (itemAnimator != null) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        rv1?.addItemDecoration(GridSpacingItemDecoration(3, DensityUtil.dip2px(this, 8f), false))
        mAdapter = GridImageAdapter(context, mData)
        // Matches setMaxSelectNum(3) below, so the grid and the gallery allow the same three
        // images.
        mAdapter!!.setSelectMax(3)
        rv1?.adapter = mAdapter
        mAdapter!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun openPicture() {
                // The current grid items are passed as selected data, so the gallery opens with
                // them already checked and returns the whole new selection.
                PictureSelector.create(context)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(3)
                    .setSelectedData(mAdapter!!.data)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>) {
                            // 图片选择结果回调
                            val imagePaths: MutableList<String> = arrayListOf()
                            for (media in result) {
                                imagePaths.add(media.realPath)
                            }
                            // Every returned image is uploaded again, including ones uploaded on
                            // an earlier pick, because uploadImage clears imgUrls first.
                            uploadImage(imagePaths)
                            mAdapter!!.setList(result)
                        }

                        override fun onCancel() {
                            // 取消
                        }
                    })
            }

            override fun delPic(i: Int) {

            }

            // Opens the preview at the tapped position over the adapter's current items; deletions
            // made there come back through MyExternalPreviewEventListener.
            override fun onItemClick(v: View?, position: Int) {
                // 预览图片
                PictureSelector.create(context)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectorUIStyle(PictureSelectorStyle())
                    .isPreviewZoomEffect(true, rv1)
                    .setExternalPreviewEventListener(
                        MyExternalPreviewEventListener()
                    )
                    .startActivityPreview(position, true, mAdapter!!.data)
            }
        })
    }

    /**
     * 上传图片到服务器
     */
    fun uploadImage(uploadList : List<String>){
        showDialog()
        // The count is added to rather than reset, so callbacks from an earlier pick that are
        // still in flight keep the dialog open until they answer too.
        pendingUploads += uploadList.size
        imgUrls.clear()
        // One request per file, each filling its own slot, so imgUrls follows selection order.
        for (i in uploadList.indices) {
            // Each callback captures its own slot index, so replies arriving out of order still
            // land in selection order. For example, with two images the slots are 0 and 1; if the
            // second reply comes first, imgUrls is ["", url2] until the first reply fills slot 0.
            val slot = imgUrls.size
            imgUrls.add("")
            val file = File(uploadList[i])
            val requestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            // Every part uses the form field "file" and the file name ".jpg", whatever the real
            // file type is.
            val body = MultipartBody.Part.createFormData("file", ".jpg", requestBody)
            BackstageServiceCreator.create(SolnoNexApi::class.java).upload(body).enqueue(object : Callback<UploadPicBean> {
                override fun onResponse(call: Call<UploadPicBean>, response: Response<UploadPicBean>) {
                    // The count drops before the body is checked, so a reply with no body still
                    // lets the dialog close.
                    if (--pendingUploads == 0) hideDialog()
                    val bean = response.body() ?: return
                    LogUtil.e("接收数据："+bean)
                    if (bean.code == 200) {
                        val image = bean.data
                        // The stored URL is a fixed prefix joined to the path in bean.data.
                        imgUrls[slot] = "https://app.example"+image
                        Log.i("TAG", "onResponse: "+ imgUrls.toString())
                    } else {
                        LogUtil.e("上传数据失败："+bean.msg)
                    }
                }

                override fun onFailure(call: Call<UploadPicBean>, t: Throwable) {
                    LogUtil.e("上传图片失败！${t}")
                    // A failed upload leaves its slot "", and submit drops empty slots.
                    if (--pendingUploads == 0) hideDialog()
                }
            })
        }
    }

    /**
     * 外部预览监听事件
     */
    inner class MyExternalPreviewEventListener :
        OnExternalPreviewEventListener {
        override fun onPreviewDelete(position: Int) {
            // Keeps the grid and its URLs in step when an image is deleted from the preview screen.
            mAdapter?.remove(position)
            // Both lists are shortened at the same index so that later grid positions still match
            // their URL slots.
            imgUrls.removeAt(position)
            mAdapter?.notifyItemRemoved(position)
        }

        override fun onLongPressDownload(
            context: Context,
            media: LocalMedia
        ): Boolean {
            return false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }
}
