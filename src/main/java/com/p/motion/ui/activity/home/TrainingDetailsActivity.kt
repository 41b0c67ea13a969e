/*
 * Shows one training scheme's details, lets the user pick a difficulty level, and starts a lesson
 * after the runtime permissions are granted. On launch, initData reads the scheme extras and calls
 * getLessonLog; when that succeeds, it restores the saved level from MMKV and calls
 * getTrainDetailsData, which fills the views and the fields later packed into StartTrainBean. The
 * level picker is a bottom sheet that gets its list, selected row and listener through static
 * companion fields. The Go button runs the permission request, then startLesson, and only a 200
 * reply from the server opens GoTrainingActivity with the collected fields serialized by Gson.
 */
package com.p.motion.ui.activity.home

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.toast.ToastUtils
import com.lxj.xpopup.XPopup
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.app.AppApplication
import com.p.motion.bean.BaseBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.glide.GlideApp
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.http.model.GetLessonLog
import com.p.motion.http.model.TrainDetailsBean
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.bean.StartTrainBean
import com.p.motion.ui.fragment.HomeFragment
import com.p.motion.utils.AppUtils
import com.p.motion.utils.GsonUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.petterp.floatingx.FloatingX

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *  训练时详情界面
 */
class TrainingDetailsActivity : AppActivity() {

    /**
     * Each view is looked up on first access, so none of these may be touched before the layout
     * from getLayoutId has been set on the activity.
     */
    private val goView: Button? by lazy { findViewById(R.id.btn_go) }
    private val trainCountView: TextView? by lazy { findViewById(R.id.tv_train_count) }
    private val hourView: TextView? by lazy { findViewById(R.id.tv_hour) }
    private val minuteView: TextView? by lazy { findViewById(R.id.tv_minute) }
    private val describeView: TextView? by lazy { findViewById(R.id.tv_describe) }
    private val gradeView: TextView? by lazy { findViewById(R.id.tv_grade) }
    private val takeCareView: TextView? by lazy { findViewById(R.id.tv_take_care) }
    private val photoView: ImageView? by lazy { findViewById(R.id.iv_train) }
    private val titleView: TextView? by lazy { findViewById(R.id.tv_title) }
    private val title2View: TextView? by lazy { findViewById(R.id.tv_title2) }
    private val startView: TextView? by lazy { findViewById(R.id.tv_start) }
    //程序方案ID
    private var typeId = 0
    //项目ID
    private var id = 0
    //方案等级
    private var level = 1
    //等级列表
    private var levelList = mutableListOf<String>()
    //训练名称
    private var trainingTitle = ""
    //训练时间
    private var time = 0L

    //一组训练次数
    private var count = 0
    //训练说明
    var content = ""

    //训练语音地址
    private var voiceUrl = ""
    /**
     * Replaced as a whole by each detail response and handed unchanged to StartTrainBean when the
     * lesson starts.
     */
    var prompt: MutableList<String> = mutableListOf()//训练提示语
    private var amon = 1

    /**
     * Layout whose ids the lazy view fields above look up.
     */
    override fun getLayoutId(): Int = R.layout.activity_training_details

    /**
     * Only wires the two click handlers; the screen's data is loaded afterwards by initData and
     * its network chain.
     */
    override fun initView() {
        goView?.setOnClickListener {
            //判断权限
            if (MMKVUtils.getBoolean("isPermiss", false)){
                // The flag is written only after a full grant, so later clicks skip the
                // explanation popup and go straight to the request.
                initPermissions()
            }else{
                // The first time, or after an earlier partial grant, a confirmation popup explains
                // the request; only its confirm action proceeds to initPermissions.
                XPopup.Builder(context)
                    .asConfirm("提示", "请允许p动使用存储权限以便开始运动") {
                        //跳转到权限申请
                        initPermissions()
                    }.show()
            }
        }

        // The picker opens with the current level highlighted, and any change goes back through
        // setLevel's listener.
        gradeView?.setOnClickListener {
            setLevel(level)
        }

    }

    /**
     * Rebuilt from scratch on every initPermissions call, so repeated taps never add duplicate
     * entries.
     */
    private var permissionList = mutableListOf<String>()
    fun initPermissions() {
        // 请求摄像头和存储权限
        permissionList = mutableListOf(Permission.CAMERA)
        // 动态添加媒体访问权限条件，根据不同的Android版本添加不同的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, three media permissions take the place of the broad storage
            // read permission.
            permissionList.add(Permission.READ_MEDIA_IMAGES)
            permissionList.add(Permission.READ_MEDIA_AUDIO)
            permissionList.add(Permission.READ_MEDIA_VIDEO)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 to 32 the storage read permission is the only one added; below API 30 the
            // list holds only the camera permission.
            permissionList.add(Permission.READ_EXTERNAL_STORAGE)
        }
        LogUtil.e("PERMISSIONS", "要申请的权限列表：$permissionList")
        XXPermissions.with(this)
            .permission(permissionList)
            .request(object : OnPermissionCallback {
                // XXPermissions can report a partial grant here with allGranted false; in that
                // case nothing happens and the lesson does not start.
                override fun onGranted(permissions: List<String?>, allGranted: Boolean) {
                    LogUtil.e("PERMISSIONS", "获取到全部权限：$allGranted")
                    if (allGranted) {
                        // The lesson request goes out before the flag is saved; both happen only
                        // when every listed permission was granted.
                        startLesson()
                        MMKVUtils.putBoolean("isPermiss", true)
                    }
                }

                // A denial is only logged, so the user stays on this screen and can tap Go again.
                override fun onDenied(permissions: List<String?>, neverAskAgain: Boolean) {
                    LogUtil.e("PERMISSIONS", "权限被拒绝：$permissions, 不再询问: $neverAskAgain")
                }
            })
    }

    // 自定义适配器，根据默认选中项显示文本颜色
    class CustomArrayAdapter(context: Context, private val resource: Int, private val objects: List<String>, private val initialSelectedItem: Int = -1) : ArrayAdapter<String>(context, resource, objects) {
        /**
         * Index of the row drawn in black; -1, the default, leaves every row gray.
         */
        private var selectedItemPosition = initialSelectedItem

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row view is reused when one is given, so the text and color must be reset
            // on every call, as both branches below do.
            val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
            val textView = view.findViewById<TextView>(R.id.tv_text)
            val gradeFormat = context.getString(R.string.common_grade)
            // Each row shows the raw list entry inserted into the common_grade format, the same
            // format setLevel and getLessonLog use for gradeView.
            val levelText = String.format(gradeFormat, getItem(position))
            textView.text = levelText

            // 设置文本颜色
            if (position == selectedItemPosition) {
                textView.setTextColor(ContextCompat.getColor(context, android.R.color.black)) // 黑色
            } else {
                textView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray)) // 灰色
            }

            return view
        }

        /**
         * Changes only the highlight; notifyDataSetChanged redraws the visible rows so the old row
         * turns gray again.
         */
        fun setSelectedItemPosition(position: Int) {
            selectedItemPosition = position
            notifyDataSetChanged()
        }
    }
    /**
     * The fragment is created with no arguments, so it reads its data from the companion fields
     * that show() sets just before it creates the instance.
     */
    class CustomBottomSheetDialog : BottomSheetDialogFragment() {
        private lateinit var listView: ListView
        private lateinit var adapter: CustomArrayAdapter

        /**
         * Starts empty, so pressing confirm without tapping a row passes "" to the listener, and
         * setLevel's listener ignores "".
         */
        private var selectText = ""
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(R.layout.bottom_level_list_dialog, container, false)

            listView = view.findViewById(R.id.list_view)

            val cancelTxt = view.findViewById<TextView>(R.id.tv_cancel)
            val confirmTxt = view.findViewById<TextView>(R.id.tv_confirm)

            // The highlight starts at the row that show() recorded, e.g. row 2 for level 3.
            adapter = CustomArrayAdapter(requireContext(), R.layout.bottom_level_list_item, dataList, selectedItemPosition)
            listView.adapter = adapter

            // A tap only records the text and moves the highlight; the choice reaches the listener
            // only through the confirm button.
            listView.setOnItemClickListener { _, _, position, _ ->
                selectText = dataList[position]
                LogUtil.e("选中的等级：$selectText")
                adapter.setSelectedItemPosition(position)
            }

            cancelTxt.setOnClickListener {
                dismiss()
            }
            // The listener is called before dismiss; setLevel's listener then opens its own
            // confirmation popup.
            confirmTxt.setOnClickListener {
                listener?.onSelected(selectText)
                dismiss()
            }

            return view
        }

        /**
         * These fields are static and shared by every instance, so a second show() replaces the
         * list, position and listener used by any sheet created later.
         */
        companion object {
            const val TAG = "CustomBottomSheetDialog"
            var dataList: List<String> = mutableListOf()
            var selectedItemPosition: Int = 0
            var listener: OnBottomSelectedListener? = null

            /**
             * Stores the three values first because onCreateView reads them when the fragment
             * manager creates the view.
             */
            fun show(activity: AppCompatActivity, levelList: List<String>, position: Int, selectListener: OnBottomSelectedListener) {
                dataList = levelList
                selectedItemPosition = position
                listener = selectListener
                CustomBottomSheetDialog().show(activity.supportFragmentManager, TAG)
            }
        }
    }

    // 定义一个接口，用于选择完成后的回调
    interface OnBottomSelectedListener {
        fun onSelected(itemText: String)
    }

    /**
     * position is the 1-based level, but the list rows are 0-based, so level 1 opens with row 0
     * highlighted and level 3 with row 2.
     */
    fun setLevel(position: Int) {
        // Called with the current level; after a confirmed change, the next call opens with the
        // new level's row highlighted.
        LogUtil.e("默认选择位置：$position")
        // 设置选中的位置，从0开始
        CustomBottomSheetDialog.show(
            this,
            levelList ,
            position - 1,
            object : OnBottomSelectedListener {
                override fun onSelected(itemText: String) {
                    // An empty string means confirm was pressed without a row being chosen, so no
                    // popup appears and the level stays as it was.
                    if (itemText != ""){
                        XPopup.Builder(context)
                            .asConfirm("提示",
                                "PC肌训练需要循序渐进，切勿急功近利，盲目的过渡训练会造成PC肌损伤！",
                                {
                                // The chosen entry is parsed as an integer, so the level list
                                // entries must be numeric strings or toInt throws
                                // NumberFormatException.
                                level = itemText.toInt()
                                LogUtil.e("选中的等级：$level")
                                val gradeFormat = getString(R.string.common_grade)
                                val levelText = String.format(gradeFormat, itemText)
                                gradeView?.text = levelText
                                getTrainDetailsData()
                                // Saving courseLevel lets getLessonLog restore this level the next
                                // time the screen opens.
                                MMKVUtils.putInt("courseLevel", level)
                            }) {
                                //取消后等级不变，还原文本显示
                                gradeView?.text = "P" + levelList[position - 1]
                            }
                            .show()
                    }
                }
            }
        )
    }

    /**
     * Keeping the screen on is tied to the visible lifetime: it is set here and cleared in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        // 防止息屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val isStart = MMKVUtils.getBoolean("isShowStart", false)
        LogUtil.e("读取到的状态isShowStart：$isStart")
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    companion object {
        /**
         * Static, so it survives across instances; getTrainDetailsData sets it from the detail
         * response and startLesson puts it into StartTrainBean.
         */
        var mainId = 0
        fun start(context: Context) {
            val intent = Intent(context, TrainingDetailsActivity::class.java)
            // The new-task flag allows a context that is not an activity to start this screen;
            // this overload adds no extras, while initData needs the level and title extras.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun start(context: Context, typeId: Int, id : Int, level : List<String>, title: String) {
            val intent = Intent(context, TrainingDetailsActivity::class.java)
            intent.putExtra("typeId", typeId)
            intent.putExtra("id", id)
            // The cast needs the caller to pass an actual ArrayList; any other List type throws
            // ClassCastException here.
            intent.putStringArrayListExtra("level", level as ArrayList<String>)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    /**
     * The level list and title extras are force-unwrapped, so the screen must be opened through
     * the five-argument start overload.
     */
    override fun initData() {
        //从Home列表获取的id
        typeId = intent.getIntExtra("typeId" , 0)
        // Scheme id, level list and title are also copied into static AppApplication fields and
        // MMKV for other screens to read.
        AppApplication.typeId = typeId
        id = intent.getIntExtra("id" , 0)
        levelList = intent.getStringArrayListExtra("level")!!
        AppApplication.levelList = levelList
        trainingTitle = intent.getStringExtra("title")!!
        AppApplication.trainingTitle = trainingTitle
        LogUtil.e("等级列表：${levelList}")
        LogUtil.e("读取到的等级：$level 方案ID：$typeId 训练名称：$trainingTitle")
        titleView?.text = trainingTitle
        MMKVUtils.putInt("schemeId", typeId)
        //获取正在进行的方案等级
        getLessonLog()
    }

    /**
     * Like the three checks after it, this compares Build.MANUFACTURER ignoring case, so a value
     * such as "huawei" also matches.
     */
    fun isHuaweiDevice(): Boolean {
        return Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
    }

    fun isHonorDevice(): Boolean {
        return Build.MANUFACTURER.equals("HONOR", ignoreCase = true)
    }

    fun isXiaomiDevice(): Boolean {
        return Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
    }

    fun isOnePlusDevice(): Boolean {
        return Build.MANUFACTURER.equals("OnePlus", ignoreCase = true)
    }

    //获取方案详情数据
    private fun getTrainDetailsData() {
        // A missing uid is sent as an empty string instead of null, so the map always holds four
        // entries.
        val uid = MMKVUtils.getString("uid", "") ?: ""

        val params: MutableMap<String, Any> = hashMapOf(
            "member_id" to uid,
            "type_id" to typeId,
            "day_time" to HomeFragment.day_time,
            "level" to level
        )
        val apiService = BackstageServiceCreator.create(SolnoNexApi::class.java)
        // Retrofit on Android delivers these callbacks on the main thread, so the views can be
        // updated inside them directly.
        apiService.lessonLessonDetail(params).enqueue(object : Callback<TrainDetailsBean> {
            override fun onResponse(call: Call<TrainDetailsBean>, response: Response<TrainDetailsBean>) {
                val isSuccessful = response.isSuccessful
                val code = response.code()
                LogUtil.e("数据状态码：$code" + "  isSuccessful :" + isSuccessful)

                // 状态码是 400，处理错误
                if (!isSuccessful && code == 400) {
                    // The error body can be read only once; it is parsed as BaseResponseBean so
                    // the server's msg can appear in the toast.
                    val errorBody = response.errorBody()!!.string()
                    LogUtil.e("Error code 400", errorBody)
                    val response = GsonUtils.fromJson(errorBody, BaseResponseBean::class.java)!!
                    ToastUtils.show("失败 ${response.msg}")
                } else {
                    // 处理成功情况
                    if (isSuccessful) {
                        // Other failing codes reach this branch but fail isSuccessful, so a 500
                        // response, for example, is neither shown nor logged beyond the code line.
                        val detailsBean = response.body()!!
                        if (detailsBean.code == 200) {
                            val data = detailsBean.data
                            LogUtil.e("接收数据data：" + data)
                            if (data != null) {
                                //一组次数（次）
                                count = data.member_use_count
                                //含标题
                                val useCountFormat = getString(R.string.home_text_30)
                                //使用过次数
                                val useCount = data.use_count
                                //方案详情
                                val res = data.res
                                content = res.content
                                //项目ID
                                mainId = res.id.toInt()
                                // The project id and type id from the response are saved in MMKV
                                // as well as in mainId.
                                MMKVUtils.putInt("courseId", mainId)
                                MMKVUtils.putInt("typeId", res.type_id)
                                //封面
                                val photo = res.photo
                                //训练时间
                                time = res.time.toLong()
                                //训练说明
                                val describe = res.describe
                                //训练注意
                                val take_care = res.remark
                                voiceUrl = res.voice_url
                                amon = res.amon
                                // The id field sent to start_lesson is replaced with the
                                // response's project id, so startLesson uses the id for the level
                                // just loaded.
                                id = res.id.toInt()

                                trainCountView?.text = count.toString()
                                // The first value of the returned pair goes into hourView and the
                                // second into minuteView.
                                val groupResult = AppUtils.formatSecondsToMinutesAndSeconds2(time)
                                val minutes = groupResult.first
                                val seconds = groupResult.second
                                LogUtil.e("$minutes 分 $seconds 秒")
                                hourView?.text = minutes
                                minuteView?.text = seconds
                                describeView?.text = describe
                                takeCareView?.text = take_care
                                // Glide loads the cover image asynchronously into photoView, which
                                // the !! requires to be present in the layout.
                                GlideApp.with(this@TrainingDetailsActivity)
                                    .load(photo)
                                    .into(photoView!!)

                                title2View?.text = String.format(useCountFormat, useCount)

                                // Copied into a new mutable list so later changes to prompt do not
                                // touch the response object.
                                prompt = res.prompt.toMutableList()
                            }
                        } else {
                            hideDialog()
                            toast(detailsBean.msg)
                        }
                    }
                }
            }

            // A network failure only logs; views keep their previous text, and the fields keep
            // their previous values for startLesson.
            override fun onFailure(call: Call<TrainDetailsBean>, t: Throwable) {
                // 处理网络请求失败
                LogUtil.e("获取数据失败！$t")
            }
        })
    }

    //获取正在进行的方案等级
    private fun getLessonLog() {
        // Only the member and scheme ids are sent; the reply decides whether the level is restored
        // and the details are loaded.
        val uid = MMKVUtils.getString("uid", "") ?: ""
        val params: MutableMap<String, Any> = hashMapOf(
            "member_id" to uid,
            "type_id" to typeId,
        )
        val apiService = BackstageServiceCreator.create(SolnoNexApi::class.java)
        apiService.get_lesson_log(params).enqueue(object : Callback<GetLessonLog> {
            override fun onResponse(call: Call<GetLessonLog>, response: Response<GetLessonLog>) {
                val isSuccessful = response.isSuccessful
                val code = response.code()

                // 状态码是 400，处理错误
                if (!isSuccessful && code == 400) {
                    val errorBody = response.errorBody()!!.string()
                    LogUtil.e("Error code 400", errorBody)
                    val response = GsonUtils.fromJson(errorBody, BaseResponseBean::class.java)!!
                    ToastUtils.show("失败 ${response.msg}")
                }
                else {
                    // 其他错误状态码没有响应体
                    val body = response.body() ?: return
                    LogUtil.e("接收数据：$body")
                    if (body.code == 200) {
                        //方案等级
                        val lv = MMKVUtils.getInt("courseLevel", 1)
                        // The level comes from local MMKV, not from the response body, with a
                        // default of 1, so a first visit shows level 1.
                        this@TrainingDetailsActivity.level = lv
                        val levelText = String.format(getString(R.string.common_grade), lv.toString())
                        gradeView?.text = levelText
                        // The detail request runs only after the level is set, because its
                        // parameters include the level.
                        getTrainDetailsData()
                    } else {
                        hideDialog()
                        toast("获取数据失败")
                    }
                }
            }

            override fun onFailure(call: Call<GetLessonLog>, t: Throwable) {
                hideDialog()
                LogUtil.e("获取数据失败！$t")
            }
        })
    }

    //开始训练
    private fun startLesson() {
        // Sends the current level and id, so picking a level without confirming the popup leaves
        // the earlier level in the request.
        val uid = MMKVUtils.getString("uid", "") ?: ""
        val params: MutableMap<String, Any> = hashMapOf(
            "member_id" to uid,
            "type_id" to typeId,
            "level" to level,
            "id" to id
        )
        val apiService = BackstageServiceCreator.create(SolnoNexApi::class.java)
        apiService.start_lesson(params).enqueue(object : Callback<BaseBean> {
            override fun onResponse(call: Call<BaseBean>, response: Response<BaseBean>) {
                val isSuccessful = response.isSuccessful
                val code = response.code()
                // 状态码是 400，处理错误
                if (!isSuccessful && code == 400) {
                    val errorBody = response.errorBody()!!.string()
                    LogUtil.e("Error code 400", errorBody)
                    val response = GsonUtils.fromJson(errorBody, BaseResponseBean::class.java)!!
                    ToastUtils.show("失败 ${response.msg}")
                }
                else {
                    // 其他错误状态码没有响应体
                    val body = response.body() ?: return
                    LogUtil.e("接收数据：$body")
                    if (body.code != 200) {
                        hideDialog()
                        toast(body.msg)
                    } else {
                        //跳转到训练界面
                        val startTrainBean = StartTrainBean(mainId,titleView?.text.toString(),typeId, id, time, level, 0, count, voiceUrl, levelList, prompt)
                        // The training data goes across as a Gson JSON string, and content goes as
                        // a separate argument; both come from the last detail response.
                        GoTrainingActivity.start(this@TrainingDetailsActivity , Gson().toJson(startTrainBean) , content)
                    }
                }
            }

            override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                hideDialog()
                LogUtil.e("获取数据失败！$t")
            }
        })
    }

    // 查找包含特定字符的字符串索引
    private fun findCharacterIndex(items: List<String>, character: String): Int {
        // Returns the first match, e.g. ["1","2","12"] with "2" gives 1; when nothing matches it
        // also returns 0, the same as a match on the first item.
        items.forEachIndexed { index, item ->
            if (item.contains(character)) {
                return index
            }
        }
        return 0
    }

    /**
     * Opens HomeActivity explicitly and then finishes, instead of relying on the back stack to
     * return there.
     */
    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        // 显式创建 Intent
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onStop() {
        // FloatingX floating views are uninstalled every time the activity leaves the foreground,
        // before the base class handles onStop.
        FloatingX.uninstallAll()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.e("销毁")
    }
}
