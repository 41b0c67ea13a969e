/*
 * Composes and posts a forum entry made of text, a grid of images, and either one uploaded video
 * or a Bilibili link, plus a category and a VIP flag for the video. Images and the video are
 * uploaded as soon as they are picked, all through the same upload endpoint, and the returned URLs
 * are kept in imgUrls and localVideoUrl. submit later sends them with the text as one map to
 * releaseForum. initData reads the extras, builds the image grid and fetches the categories that
 * fill the flow layout and set type_id. Publishing is held back while videoUploading is set, and
 * noDouble stops a second submit while one is in flight.
 */
package com.p.motion.ui.activity.dynamic

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hjq.widget.view.SwitchButton
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.lxj.xpopup.XPopup
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.bean.BaseBean
import com.p.motion.bean.TypeListBean
import com.p.motion.bean.UploadPicBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.selpic.FullyGridLayoutManager
import com.p.motion.selpic.GlideEngine
import com.p.motion.selpic.GridImageAdapter2
import com.p.motion.ui.adapter.my.PostingFlowLayoutAdapter
import com.p.motion.ui.event.PostingUpdatesEvent
import com.p.motion.utils.BiliVideoUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.p.motion.widget.EditTextWithScrollView
import com.renj.flowlayout.FlowLayout
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class ReleaseForumActivity : AppActivity() {
    companion object {
        /**
         * Both extras are read back in initData through getString, falling back to "0" for the
         * member id and "1" for sex when absent; the sex extra only feeds the category request,
         * while submit takes sex from MMKV.
         */
        fun start(context: Context, memberId: String,sex: String) {
            val intent = Intent(context, ReleaseForumActivity::class.java)
            intent.putExtra("member_id", memberId)
            intent.putExtra("sex", sex)
            context.startActivity(intent)
        }
    }

    private var mAdapter: GridImageAdapter2? = null
    /**
     * Set by submit just before releaseForum is sent and cleared in every callback branch, so
     * another tap while a request is out returns early.
     */
    var noDouble = false
    /**
     * Copied from et1 by the publish button before its checks; submit reads it afterwards.
     */
    var content: String = ""
    var sex: String = ""
    /**
     * The public URL of each image in the grid, in grid order; "" while its upload is pending or
     * after it failed. A gallery pick clears it, since its result is the whole new selection; a
     * photo adds to it.
     */
    private val imgUrls: ArrayList<String> = arrayListOf()
    /** Image uploads not answered yet; the dialog stays until there are none. */
    private var pendingUploads = 0
    /**
     * Category id sent with the post; it starts at "1" and is then overwritten by the radio group,
     * by the first category typeList receives, or by a flow-layout tap.
     */
    var type_id: String = "1"
    /**
     * Full URL of the uploaded video, "" when there is none or after a failed upload; submit uses
     * it only when the Bilibili field is blank.
     */
    private var localVideoUrl: String = ""
    /**
     * True from the moment a video is picked until its upload answers; it blocks publishing and
     * keeps the VIP row shown.
     */
    private var videoUploading: Boolean = false
    /**
     * Backing list handed to GridImageAdapter2 in initPic.
     */
    private val mData: MutableList<LocalMedia> = ArrayList()

    private val iv1: AppCompatImageView? by lazy { findViewById(R.id.iv1) }
    private val et1: EditTextWithScrollView? by lazy { findViewById(R.id.et1) }
    private val rv1: RecyclerView? by lazy { findViewById(R.id.rv1) }
    private val rg1: RadioGroup? by lazy { findViewById(R.id.rg1) }
    private val tvBtn: TextView? by lazy { findViewById(R.id.tvBtn) }
    private val tvVideoState: TextView? by lazy { findViewById(R.id.tv_video_state) }
    private val llVideoVip: LinearLayout? by lazy { findViewById(R.id.ll_video_vip) }
    private val sbVideoVip: SwitchButton? by lazy { findViewById(R.id.sb_video_vip) }
    private val tvVideoVipTip: TextView? by lazy { findViewById(R.id.tv_video_vip_tip) }
    private val etBiliUrl: AppCompatEditText? by lazy { findViewById(R.id.et_bili_url) }


    override fun getLayoutId(): Int {
        return R.layout.activity_release_forum
    }

    private val mFlowlayout by lazy { findViewById<FlowLayout>(R.id.flow_layout_forum) }
    private var flowLayoutAdapter: PostingFlowLayoutAdapter? = null

    override fun initView() {
        // Same three-choice menu as the grid's add cell: position 0 opens the camera, 1 the image
        // gallery, 2 the video gallery.
        iv1?.setOnClickListener {
            XPopup.Builder(getContext()).dismissOnBackPressed(true).dismissOnTouchOutside(true)
                .asCenterList(
                    "添加素材",
                    arrayOf(
                        "拍照",
                        "从相册选择图片",
                        "从相册选择视频"
                    )
                ) { position, _ ->
                    when (position) {
                        0 -> takePhoto()
                        1 -> pickImage()
                        2 -> pickVideo()
                    }
                }
                .show()
        }

        // Checks run in order: tap throttle, non-empty text, then no video upload in flight; only
        // when all pass is submit called.
        tvBtn?.setOnClickListener {
            if (isFastClick())
                return@setOnClickListener
            content = et1?.text.toString()
            if (TextUtils.isEmpty(content)) {
                toast("请输入内容")
                return@setOnClickListener
            }
            if (videoUploading) {
                toast("视频还在上传中，请稍候再发布")
                return@setOnClickListener
            }
            submit()
        }

        // 监听回车
        et1?.setOnKeyListener { v, keyCode, event ->
            if ( KeyEvent.KEYCODE_ENTER  == keyCode){
                // Only the key-up inserts, so one press of Enter adds exactly one CRLF at the
                // cursor.
                if (event.action == KeyEvent.ACTION_UP) {
                    Log.w("TAG", "************")
                    val cursor = et1?.selectionEnd
                    val editableText = et1!!.editableText
                    if (cursor != null) {
                        editableText.insert(cursor, "\r\n")
                    }
                }
                // Both the down and up events of Enter are consumed, so the editor's own Enter
                // handling never runs; every other key returns false and is handled normally.
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        flowLayoutAdapter = PostingFlowLayoutAdapter()
        mFlowlayout?.adapter = flowLayoutAdapter
        // A tap on the category already chosen is ignored; otherwise the checked mark moves and
        // type_id takes that entry's id, with recordList indexed by the same position the flow
        // layout reports.
        mFlowlayout?.setOnItemClickListener { parent, _, _, position ->
            if (type_id==recordList[position].id.toString()){
                return@setOnItemClickListener
            }
            parent!!.removeOnLayoutFinishListener()
            flowLayoutAdapter!!.setCheckedPosition(position)
            type_id= recordList[position].id.toString()
            val typeName = recordList[position].type_name.toString()
            LogUtil.e("选择的类型ID：$type_id 类型名称：$typeName")
        }
        mFlowlayout?.setHorizontalGravity(0)
        // Position 0 is marked before any category arrives; typeList later sets type_id to the
        // first entry's id so mark and id agree.
        flowLayoutAdapter!!.setCheckedPosition(0)
        LogUtil.e("选择的类型ID：$type_id ")

        // The switch sets videoIsVip to 1 or 0 and swaps the tip text; submit sends that flag only
        // when a video URL is present.
        sbVideoVip?.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                videoIsVip = if (checked) 1 else 0
                tvVideoVipTip?.text = getString(
                    if (checked) R.string.forum_video_only_vip else R.string.forum_video_free
                )
            }
        })
        // Each edit of the Bilibili field re-evaluates whether the VIP row is shown.
        etBiliUrl?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateVideoVipVisibility()
            }
        })
    }

    /**
     * The VIP row shows when there is any video: a typed link (not validated here), an uploaded
     * file, or one still uploading; with an empty field, localVideoUrl "" and videoUploading false
     * it is hidden.
     */
    private fun updateVideoVipVisibility() {
        val hasBilibiliUrl = etBiliUrl?.text?.isNotEmpty() == true
        val showVip = hasBilibiliUrl || localVideoUrl.isNotEmpty() || videoUploading
        llVideoVip?.visibility = if (showVip) View.VISIBLE else View.GONE
    }

    private fun takePhoto() {
        PictureSelector.create(getContext())
            .openCamera(SelectMimeType.ofImage())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Photos are added to the grid rather than replacing it, and each upload path
                // prefers the compressed file, falling back to realPath when compressPath is null
                // or empty.
                override fun onResult(result: ArrayList<LocalMedia>) {
                    if (result.isEmpty()) return
                    val uploadPaths = ArrayList<String>()
                    for (media in result) {
                        val p = media.compressPath
                        uploadPaths.add(if (p.isNullOrEmpty()) media.realPath else p)
                    }
                    val adapter = mAdapter ?: return
                    val merged = ArrayList(adapter.data)
                    merged.addAll(result)
                    val max = adapter.selectMax
                    // The grid shows at most selectMax items, 3 as set in initPic: with 3 shown
                    // and one new photo, merged holds 4 and only the first 3 are displayed.
                    val display = if (merged.size > max) ArrayList(merged.subList(0, max)) else merged
                    adapter.setList(display)
                    uploadImage(uploadPaths)
                }

                override fun onCancel() {}
            })
    }

    private fun pickImage() {

        // The gallery opens with the grid's current items preselected, so its result is the whole
        // new selection; the grid is replaced, imgUrls cleared, and every picked file uploaded
        // again from its realPath.
        PictureSelector.create(getContext())
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(9)
            .setSelectedData(mAdapter?.data ?: ArrayList<LocalMedia?>())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    if (result.isEmpty()) return
                    val uploadPaths = ArrayList<String>()
                    for (media in result) {
                        uploadPaths.add(media.realPath)
                    }
                    mAdapter?.setList(result)
                    imgUrls.clear()
                    uploadImage(uploadPaths)
                }

                override fun onCancel() {}
            })
    }

    private fun pickVideo() {
        // One video at most; videoUploading is set and the VIP row refreshed before the upload
        // starts, so publishing is blocked at once.
        PictureSelector.create(getContext())
            .openGallery(SelectMimeType.ofVideo())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(1)
            .setMaxVideoSelectNum(1)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    if (result.isEmpty()) return
                    val uploadPaths = ArrayList<String>()
                    for (media in result) {
                        uploadPaths.add(media.realPath)
                    }
                    videoUploading = true
                    updateVideoVipVisibility()
                    uploadVideo(uploadPaths)
                }

                override fun onCancel() {}
            })
    }

    override fun initData() {
        // Radio buttons rb1, rb2 and rb3 map to type ids "1", "2" and "3".
        rg1?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb1 -> type_id = "1"
                R.id.rb2 -> type_id = "2"
                R.id.rb3 -> type_id = "3"
            }
        }
        memberId = getString("member_id")?: "0"
        sex = getString("sex")?: "1"
        initPic()
        typeList()
    }
    private var memberId: String = "0"

    /**
     * Three-column grid whose adapter allows 3 items; the same adapter data feeds the preview and
     * takePhoto's merge.
     */
    private fun initPic() {
        rv1?.layoutManager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        // 解决调用 notifyItemChanged 闪烁问题,取消默认动画
        rv1?.itemAnimator?.let { (it as SimpleItemAnimator).supportsChangeAnimations = false }
        mAdapter = GridImageAdapter2(getContext(), mData)
        mAdapter!!.setSelectMax(3)
        rv1?.adapter = mAdapter
        mAdapter!!.setOnItemClickListener(object : GridImageAdapter2.OnItemClickListener {
            override fun openPicture() {
                XPopup.Builder(getContext()).dismissOnBackPressed(true).dismissOnTouchOutside(true)
                    .asCenterList(
                        "添加素材",
                        arrayOf(
                            "拍照",
                            "从相册选择图片",
                            "从相册选择视频"
                        )
                    ) { position, text ->
                        when (position) {
                            0 -> {
                                takePhoto()
                            }

                            1 -> {
                                pickImage()
                            }

                            2 -> {
                                pickVideo()
                            }
                        }
                    }
                    .show()
            }

            override fun delPic(position: Int) {

            }

            // Opens the preview at the tapped position over the adapter's data; deletions made
            // there come back through MyExternalPreviewEventListener.
            override fun onItemClick(v: View, position: Int) {
                // 预览图片、和视频
                PictureSelector.create(getContext())
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectorUIStyle(PictureSelectorStyle())
                    .isPreviewZoomEffect(true, rv1)
                    .setExternalPreviewEventListener(MyExternalPreviewEventListener())
                    .startActivityPreview(position, true, mAdapter!!.data)
            }
        })
    }

    /**
     * Receives delete events from the preview opened in onItemClick, with position being the index
     * in the adapter's data, and removes the matching entry from imgUrls by relying on the two
     * lists sharing order.
     */
    inner class MyExternalPreviewEventListener : OnExternalPreviewEventListener {
        override fun onPreviewDelete(position: Int) {
            // The item's uploaded URL goes with it.
            mAdapter?.remove(position)
            imgUrls.removeAt(position)
            mAdapter?.notifyItemRemoved(position)
        }

        override fun onLongPressDownload(context: Context, media: LocalMedia): Boolean {
            return false
        }
    }


    /**
     * 1 when the VIP switch is on, else 0.
     */
    private var videoIsVip: Int = 0
    /**
     * The dialog is shown once per batch, while pendingUploads counts across overlapping batches:
     * picking 3 images and then 2 more before the first finish gives 5, and the dialog hides only
     * on the fifth answer.
     */
    private fun uploadImage(uploadList: List<String>) {
        showDialog()
        pendingUploads += uploadList.size
        // Each file is uploaded in its own request, and its URL fills its own slot, so imgUrls
        // keeps the pick order. The dialog is hidden once every request has answered.
        for (i in uploadList.indices) {
            // The slot is taken before the placeholder is added, so an answer arriving out of
            // order still writes its own index; with imgUrls of size 2, three files get slots 2, 3
            // and 4.
            val slot = imgUrls.size
            imgUrls.add("")
            val file = File(uploadList[i])
            val requestFile: RequestBody =
                RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            // Every image is sent in the form field "file" with ".jpg" as its filename, whatever
            // the source file is.
            val body: MultipartBody.Part = MultipartBody.Part.createFormData(
                "file",
                ".jpg", requestFile
            )
            BackstageServiceCreator.create(SolnoNexApi::class.java).upload(body).enqueue(object : Callback<UploadPicBean> {
                    override fun onResponse(call: Call<UploadPicBean>, response: Response<UploadPicBean>) {
                        // The counter drops before the body is read, so the dialog hides even on a
                        // null body or a code other than 200; such a slot stays "" and submit
                        // filters it out.
                        if (--pendingUploads == 0) hideDialog()
                        val result = response.body()
                        LogUtil.e("接收数据：$result")
                        if (result != null && result.code == 200) {
                            val path = result.data ?: ""
                            // The server returns a path that is appended to a fixed media host; a
                            // null data gives just the host.
                            imgUrls[slot] = "https://media.example" + path
                            Log.i("TAG", "onResponse: " + imgUrls.toString())
                        } else {
                            LogUtil.e("上传数据失败：" + result?.msg)
                        }
                    }

                    override fun onFailure(call: Call<UploadPicBean>, t: Throwable) {
                        LogUtil.e("上传图片失败！$t")
                        if (--pendingUploads == 0) hideDialog()
                    }
                })
        }
    }

    /**
     * Only the first path is used; any earlier video URL is cleared and the state text shows
     * uploading before the request goes out.
     */
    private fun uploadVideo(uploadList: List<String>) {
        if (uploadList.isEmpty()) return
        showDialog()
        localVideoUrl = ""
        videoUploading = true
        tvVideoState?.text = getString(R.string.forum_video_uploading)
        val file = File(uploadList[0])
        val fileName = file.name
        // The suffix after the last dot becomes the part's filename, so "a.b.mov" gives ".mov"; a
        // name with no dot gets ".mp4".
        val suffix = if (fileName.contains(".")) {
            fileName.substring(fileName.lastIndexOf("."))
        } else {
            ".mp4"
        }
        val requestFile: RequestBody =
            RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        val body: MultipartBody.Part = MultipartBody.Part.createFormData(
            "file",
            suffix,
            requestFile
        )
        BackstageServiceCreator.create(SolnoNexApi::class.java).upload(body).enqueue(object : Callback<UploadPicBean> {
            // Code 200 stores the URL and marks the video selected; any other code or a null body
            // resets to the add state and toasts a retry prompt; the dialog hides in both
            // branches.
            override fun onResponse(call: Call<UploadPicBean>, response: Response<UploadPicBean>) {
                val result = response.body()
                LogUtil.e("接收数据：$result")
                if (result != null && result.code == 200) {
                    localVideoUrl = "https://media.example" + (result.data ?: "")
                    videoUploading = false
                    tvVideoState?.text = getString(R.string.forum_video_selected)
                    updateVideoVipVisibility()
                    Log.i("TAG", "video onResponse: $localVideoUrl")
                } else {
                    videoUploading = false
                    localVideoUrl = ""
                    tvVideoState?.text = getString(R.string.forum_video_add)
                    updateVideoVipVisibility()
                    toast("视频上传失败，请重试")
                    LogUtil.e("上传视频失败：" + result?.msg)
                }
                hideDialog()
            }

            // A network failure resets the same way as a bad response: no URL, not uploading,
            // add-state text, VIP row refreshed.
            override fun onFailure(call: Call<UploadPicBean>, t: Throwable) {
                LogUtil.e("上传视频失败！$t")
                videoUploading = false
                localVideoUrl = ""
                tvVideoState?.text = getString(R.string.forum_video_add)
                updateVideoVipVisibility()
                toast("视频上传失败，请检查网络")
                hideDialog()
            }
        })
    }

    /**
     * A typed Bilibili link wins over an uploaded video; an invalid link stops with a toast before
     * noDouble is set, so the user can correct it and tap again.
     */
    private fun submit() {
        if (noDouble) {
            return
        }
        val biliUrl = etBiliUrl?.text?.toString()?.trim().orEmpty()
        val videoUrl = when {
            biliUrl.isNotEmpty() -> {
                if (!BiliVideoUtils.isValidBiliUrl(biliUrl)) {
                    toast(getString(R.string.forum_video_bili_invalid))
                    return
                }
                biliUrl
            }
            else -> localVideoUrl
        }
        // Set only after validation passes, so only a request actually sent locks the button.
        noDouble = true
        val map = HashMap<String, Any>()
        map["content"] = content
        // Only finished image uploads are sent; pending or failed slots hold "" and are dropped.
        map["photo"] = imgUrls.filter { it.isNotEmpty() }
        map["type_id"] = type_id
        map["member_id"] = memberId
        map["video"] = videoUrl
        // Without a video the VIP flag is sent as 0 whatever the switch says.
        map["video_is_vip"] = if (videoUrl.isNotEmpty()) videoIsVip else 0
        map["sex"] = MMKVUtils.getString("genderSex","1")!!
        BackstageServiceCreator.create(SolnoNexApi::class.java).releaseForum(map).enqueue(object : Callback<BaseBean> {
            override fun onResponse(call: Call<BaseBean>, response: Response<BaseBean>) {
                val result = response.body()
                // A null body reads as code 0 and falls into the else branch; 200 posts
                // PostingUpdatesEvent and closes the screen, while 201 and other codes only toast
                // and unlock the button.
                when (result?.code ?: 0) {
                    200 -> {
                        toast(result?.msg)
                        EventBus.getDefault().post(PostingUpdatesEvent())
                        noDouble = false
                        finish()
                    }

                    201 -> {
                        toast(result?.msg)
                        noDouble = false
                    }

                    else -> {
                        toast(result?.msg)
                        LogUtil.e("上传数据失败：" + result?.msg)
                        noDouble = false
                    }
                }
            }

            override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                LogUtil.e("上传图片失败！$t")
                toast("发布失败，请检查网络后重试")
                noDouble = false
            }
        })
    }
    /**
     * Categories in the order typeList receives them; the list is handed to the flow-layout
     * adapter and read by position when an item is tapped.
     */
    private val recordList: MutableList<TypeListBean.DataBean> = ArrayList()

     /**
      * Requests categories for the sex extra; on code 200 each entry is appended and type_id is
      * set to the first entry's id, the same value on every pass. setNewData runs on bad responses
      * too, while a network failure is only logged and type_id keeps its value.
      */
     fun typeList() {
         val map = HashMap<String, Any>()
         map["sex"] = sex
         BackstageServiceCreator.create(SolnoNexApi::class.java).forumTypeList(map).enqueue(object :
             Callback<TypeListBean> {
             override fun onResponse(call: Call<TypeListBean>, response: Response<TypeListBean>) {
                 val result = response.body()
                 LogUtil.e("接收到的列表分类数据：$result")
                 if (result != null && result.code == 200) {
                     result.data?.forEach {
                         recordList.add(it)
                         val typeid = it.id.toString()
                         type_id = recordList[0].id.toString()
                         LogUtil.e("数据类型ID：$typeid")
                     }
                 } else {
                     LogUtil.e("获取论坛类型数据失败：" + result?.msg)
                 }
                 flowLayoutAdapter?.setNewData(recordList)
             }

             override fun onFailure(call: Call<TypeListBean>, t: Throwable) {
                 LogUtil.e("获取论坛类型数据失败！$t")
             }
         })
     }

}
