/*
 * Lets the user edit their profile: initData fills the form from values cached in MMKV, and the
 * birthday and region pickers write their choices back into the setting bars. A tap on the right
 * title-bar action sends the nickname, birthday, province, city and city code to the backend
 * through updateMember. Picking an avatar starts a chain: the gallery picker hands one local path
 * to uploadImage, which shows a progress dialog and uploads the file as multipart. On success it
 * passes the resulting URL to uploadAvatar, whose callbacks close the dialog. provinceStr, cityStr
 * and cityCode are shared state: loaded from MMKV, replaced and saved by selectRegion, and
 * required by updateMember.
 */
package com.p.motion.ui.activity.setting

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.hjq.base.BaseDialog
import com.hjq.toast.ToastUtils
import com.hjq.widget.layout.SettingBar
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.bean.BaseBean
import com.p.motion.bean.UploadPicBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.glide.GlideApp
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.selpic.GlideEngine
import com.p.motion.ui.dialog.DateDialog
import com.p.motion.utils.AddressPicker
import com.p.motion.utils.BirthdayPicker
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import java.io.File
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 *  編輯資料
 */
class EditProfileActivity : AppActivity() {
    companion object{
        /**
         * Launches this screen with no extras, since the form reads everything it needs from MMKV.
         */
        fun start(context: AppActivity){
            val intent = Intent(context, EditProfileActivity::class.java)
            context.startActivity(intent)
        }
    }
    /**
     * Views are looked up lazily on first access, so they must not be used before the layout from
     * getLayoutId is set.
     */
    private val ivPersonDataAvatar: ImageView? by lazy { findViewById(R.id.iv_person_data_avatar) }
    private val etNickName: EditText? by lazy { findViewById(R.id.et_nick_name) }
    private val etDescribe: EditText? by lazy { findViewById(R.id.et_describe) }
    private val sbGender: SettingBar? by lazy { findViewById(R.id.sb_gender) }
    private val sbBirthYear: SettingBar? by lazy { findViewById(R.id.sb_birth_year) }
    private val sbPosition: SettingBar? by lazy { findViewById(R.id.sb_position) }
    private val tvStart: TextView? by lazy { findViewById(R.id.tv_start) }
    /**
     * Full URL of the last uploaded avatar, built in uploadImage; stays empty until an upload
     * succeeds.
     */
    var imgUrl =""
    /**
     * Region selection, seeded in initData and replaced in selectRegion; updateMember refuses to
     * submit while any of the three is empty.
     */
    private var provinceStr = ""
    private var cityStr =""
    private var cityCode =""
    override fun getLayoutId(): Int {
       return R.layout.activity_edit_profile
    }

    override fun initView() {
        // Taps on these two setting bars go to onClick, which picks the picker by view id.
        setOnClickListener(sbBirthYear,sbPosition)
        ivPersonDataAvatar?.setOnClickListener {
            // Single-image gallery picker; onResult collects the real paths and uploads only the
            // first one.
            PictureSelector.create(context)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: java.util.ArrayList<LocalMedia>) {
                        var list: java.util.ArrayList<String> = java.util.ArrayList()
                        for (media in result) {
                            list.add(media.realPath)
                        }
                        // The dialog shown here is closed by a callback in uploadImage or
                        // uploadAvatar, whichever ends the chain.
                        showDialog()
                        uploadImage(list.get(0))
                    }

                    override fun onCancel() {
                    }
                })
        }
        // Mirrors the description length into the counter after each edit, e.g. typing hello shows
        // 5; clearing the text or going past 25 characters leaves the counter at its last value.
        etDescribe?.onTextChanged { input ->
            LogUtil.e("输入内容："+input)
            // 在这里处理输入变化的逻辑
            if (input.isNotEmpty()){
                val l = input.length
                LogUtil.e("输入数据长度："+l)
                if (l<=25){
                    tvStart?.text  = l.toString()
                }

            }
        }
        // Hides the keyboard when Done is pressed on the description field; any other action
        // returns false and gets default handling.
        etDescribe?.setOnEditorActionListener (object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // 当actionId等于EditorInfo.IME_ACTION_DONE时，表示点击了键盘上的"完成"按钮
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(etDescribe)
                    return true // 返回true表示事件被消耗了
                }
                return false
            }
        })
    }

    /**
     * Local extension that reduces TextWatcher to one callback, which gets the whole text after
     * each change; the other two hooks do nothing.
     */
    private fun EditText.onTextChanged(callback: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                callback(s.toString())
            }
        })
    }

    /**
     * Fills the form from MMKV, with missing keys falling back to empty strings; the three region
     * values are asserted non-null with !!.
     */
    override fun initData() {
        val gender = MMKVUtils.getString("gender", "")
        val nickName = MMKVUtils.getString("nickName", "")
        val birthday = MMKVUtils.getString("birthday", "")
        val address = MMKVUtils.getString("address", "")
        val sign = MMKVUtils.getString("sign", "")
        val avatar = MMKVUtils.getString("avatar", "")
        cityCode = MMKVUtils.getString("cityCode","")!!
        cityStr = MMKVUtils.getString("cityStr","")!!
        provinceStr = MMKVUtils.getString("provinceStr","")!!
        sbGender?.rightText= gender
        etNickName?.setText(nickName)
        sbBirthYear?.setRightText(birthday)
        etDescribe?.setText(sign)
        sbPosition?.rightText = address
        // The counter starts at the length of the cached sign, matching what the text watcher
        // shows later.
        tvStart?.text = sign?.length.toString()
        // Loads the cached avatar URL into the image view, which is asserted non-null here.
        GlideApp.with(this)
            .load(avatar)
            .into(ivPersonDataAvatar!!)

    }

    override fun onRightClick(view: View) {
        updateMember()
    }

    /**
     * Validates the form, then posts the profile without blocking. The birthday is read back from
     * the setting bar text, so the value shown there, such as 1991-11-11 from selectBirthday, is
     * exactly what gets sent.
     */
    private fun updateMember() {
        val uid = MMKVUtils.getString("uid","")
        val hashMap = HashMap<String, Any>()
        val nick_name = etNickName?.text.toString().trim()
        val birthday = sbBirthYear?.rightText.toString()
        // Any empty required value stops here with a toast, and no request is made.
        if (nick_name.isEmpty() || birthday.isEmpty() ||provinceStr.isEmpty() || cityStr.isEmpty() || cityCode.isEmpty()){
            ToastUtils.show("请先补全信息！")
            return
        }
        // If no uid is cached, member_id is sent as an empty string.
        hashMap.put("member_id", uid ?: "")
        hashMap.put("nick_name",nick_name)
        hashMap.put("province",provinceStr)
        hashMap.put("city",cityStr)
        hashMap.put("city_id",cityCode)
        hashMap.put("birthday",birthday)
        val inforResponse =
            BackstageServiceCreator.create(SolnoNexApi::class.java).updateMember(hashMap)
        inforResponse.enqueue(object : Callback<BaseResponseBean>{
            override fun onResponse(
                call: Call<BaseResponseBean>,
                response: Response<BaseResponseBean>
            ) {
                LogUtil.e("接收到的数据："+response)
                val body = response.body()
                // A missing body or any code other than 200 shows the server message; network
                // errors in onFailure are only logged.
                if (body == null || body.code != 200) {
                    ToastUtils.show(body?.msg)
                }else{
                    ToastUtils.show("信息更新成功。")
                }

            }

            override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                LogUtil.e("数据提交失败！"+t)
            }

        })

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.sb_birth_year -> selectBirthday()
            R.id.sb_position -> selectRegion()
        }
    }
    /**
     * Year-and-month picker that writes, e.g., 2020-5 to the birthday bar; the day is ignored and
     * the month is not zero-padded.
     */
    private fun selectDate() {
        DateDialog.Builder(this)
            .setTitle(getString(R.string.date_title))
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setIgnoreDay()
            .setListener(object : DateDialog.OnListener {
                override fun onSelected(
                    dialog: BaseDialog?,
                    year: Int,
                    month: Int,
                    day: Int
                ) {
                    val date="$year-$month"
                    sbBirthYear?.setRightText(date)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    toast("取消了")
                }
            })
            .show()
    }
    /**
     * Province-and-city picker in mode 1; each choice is stored in the fields and in MMKV at once,
     * so it persists even if the profile is never submitted.
     */
    private fun selectRegion() {
        val picker = AddressPicker(this)
        // 1: 省市两级
        picker.setAddressMode(1)
        picker.setOnAddressPickedListener { province: ProvinceEntity?, city: CityEntity?, county: CountyEntity? ->
            provinceStr = province?.name?: "";
            MMKVUtils.putString("provinceStr",provinceStr)
            cityStr = city?.name?: ""
            MMKVUtils.putString("cityStr",cityStr)
            cityCode = city?.code ?: ""
            MMKVUtils.putString("cityCode",cityCode)
            // Shown as province and city joined by a hyphen, e.g. A and B show as A-B.
            val address =  provinceStr + "-" + cityStr
            LogUtil.e("选择的地址："+address+"  城市编码: "+cityCode)
            sbPosition?.setRightText(address)
        }
        picker.show()
    }
    private fun selectBirthday() {
        // Birthday wheel that starts at 1991-11-11; the result is written unpadded, e.g. year
        // 1991, month 1, day 5 gives 1991-1-5.
        val picker = BirthdayPicker(this)
        picker.setDefaultValue(1991, 11, 11)
        picker.setOnDatePickedListener { year: Int, month: Int, day: Int ->
            val s = "$year-$month-$day"
            LogUtil.e("选择后的日期: "+s)
            sbBirthYear?.setRightText(s)
        }
        // Turns off resetting of the linked wheels when another wheel changes.
        picker.wheelLayout.setResetWhenLinkage(false)
        picker.show()
    }

   /**
    * Uploads the chosen file as a multipart part named file, with the fixed filename .jpg whatever
    * the source format.
    */
   private fun uploadImage(image : String) {
        // 创建 File 对象
        val file = File(image)
        // 创建 RequestBody
        val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        val body = MultipartBody.Part.createFormData("file", ".jpg", requestFile)
        val inforResponse =
            BackstageServiceCreator.create(SolnoNexApi::class.java).upload(body)
        inforResponse.enqueue(object : Callback<UploadPicBean> {
            override fun onResponse(
                call: Call<UploadPicBean>,
                response: Response<UploadPicBean>,
            ) {
                // A null body is routed into onFailure as an HttpException, so the dialog still
                // closes on that path.
                val body = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收数据：" + body)
                val code = body.code
                if (code == 200) {
                    // The returned path is joined to a fixed host prefix. The new avatar shows at
                    // once, and the dialog stays open until uploadAvatar finishes.
                    imgUrl = "https://media.example" + body.data
                    Glide.with(context).load(imgUrl).into(ivPersonDataAvatar!!)
                    uploadAvatar(imgUrl)
                } else{
                    hideDialog()
                    toast("上传失败")
                }

            }

            // Network failure ends the chain here: the dialog closes and the error is only logged.
            override fun onFailure(call: Call<UploadPicBean>, t: Throwable) {
                hideDialog()
                LogUtil.e("上传图片失败！" + t)
            }

        })

    }

    /**
     * Second step of the avatar chain: it links the uploaded URL to member_id. Both outcomes only
     * close the progress dialog, and the cached avatar key in MMKV is not changed here.
     */
    private fun uploadAvatar(imgUrl: String) {
        val uid = MMKVUtils.getString("uid", "")
        val hashMap = HashMap<String, Any>()
        hashMap.put("avatar", imgUrl)
        hashMap.put("member_id", uid ?: "")

        val inforResponse =
            BackstageServiceCreator.create(SolnoNexApi::class.java).uploadAvatar(hashMap)
        inforResponse.enqueue(object : Callback<BaseBean> {
            override fun onResponse(
                call: Call<BaseBean>,
                response: Response<BaseBean>,
            ) {
                // As in uploadImage, a missing body is routed into onFailure so the dialog always
                // closes.
                val body = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收数据：" + body)
                val code = body.code
                if (code == 200) {
                    hideDialog()
                } else{
                    hideDialog()

                }

            }
            override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                hideDialog()
                LogUtil.e("上传图片失败！" + t)
            }

        })
    }

}
