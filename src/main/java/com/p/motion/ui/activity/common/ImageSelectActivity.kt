/*
 * Lets the user pick device images from a three-column grid and returns their file paths to the
 * caller. start registers a one-off result callback and launches this screen. initData asks for
 * the read permission, and then loadImages fills the grid from MediaStore. Taps toggle paths in
 * selected, and the floating button sends that list back as the "images" extra, which the callback
 * turns into onSelected or onCancel.
 */
package com.p.motion.ui.activity.common

import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.p.motion.R
import com.p.motion.adapter.BaseRecyclerAdapter
import com.p.motion.adapter.RecyclerViewHolder
import com.p.motion.app.AppActivity

/**
 * 选择图片：列出相册里的图片，勾选后点完成交回路径
 */
class ImageSelectActivity : AppActivity() {

    companion object {
        private const val IMAGES = "images"

        fun start(activity: ComponentActivity, listener: OnPhotoSelectListener) {
            var launcher: ActivityResultLauncher<Intent>? = null
            // The callback is registered on the registry directly and is not tied to a lifecycle,
            // so it unregisters itself on its first result. launcher is a nullable var because the
            // lambda refers to it before the assignment finishes.
            launcher = activity.activityResultRegistry.register("ImageSelectActivity", ActivityResultContracts.StartActivityForResult()) {
                launcher?.unregister()
                val images = it.data?.getStringArrayListExtra(IMAGES)
                // Back, or any result without the extra, counts as a cancel.
                if (it.resultCode == RESULT_OK && images != null) listener.onSelected(images) else listener.onCancel()
            }
            launcher.launch(Intent(activity, ImageSelectActivity::class.java))
        }
    }

    interface OnPhotoSelectListener {
        fun onSelected(data: MutableList<String>)
        fun onCancel()
    }

    private val listView: RecyclerView by lazy { findViewById(R.id.rv_image_select_list) }
    private val images = ArrayList<String>()
    private val selected = ArrayList<String>()
    private val adapter = object : BaseRecyclerAdapter<String>(this, null) {
        override fun getItemLayoutId(viewType: Int) = R.layout.image_select_item

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: String) {
            Glide.with(this@ImageSelectActivity).load(item).into(holder.getImageView(R.id.iv_image_select_image))
            (holder.getTextView(R.id.cb_image_select_check) as CheckBox).isChecked = item in selected
        }
    }

    override fun getLayoutId(): Int = R.layout.image_select_activity

    override fun initView() {
        listView.layoutManager = GridLayoutManager(this, 3)
        listView.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            val image = images[position]
            // remove returns false when the path was not selected, so one tap adds it and the next
            // removes it. selected keeps tap order, and that is the order returned.
            if (!selected.remove(image)) selected.add(image)
            // Rebinding just this item refreshes its check box from selected.
            adapter.notifyItemChanged(position)
        }
        setOnClickListener(R.id.fab_image_select_floating)
    }

    override fun initData() {
        // API 33 and up needs the image-specific media permission; older versions need external
        // storage read.
        val permission = if (Build.VERSION.SDK_INT >= 33) Permission.READ_MEDIA_IMAGES else Permission.READ_EXTERNAL_STORAGE
        XXPermissions.with(this).permission(permission).request { _, _ -> loadImages() }
    }

    /** Newest first. */
    private fun loadImages() {
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")?.use {
            // Column 0 is DATA, the only projected column, and holds the file path that is shown
            // and returned. use closes the cursor, and a null cursor leaves the list empty.
            while (it.moveToNext()) images.add(it.getString(0))
        }
        adapter.setData(images)
    }

    /** 完成：没有勾选时不交回 */
    override fun onClick(view: View) {
        if (view.id == R.id.fab_image_select_floating && selected.isNotEmpty()) {
            setResult(RESULT_OK, Intent().putStringArrayListExtra(IMAGES, selected))
            finish()
        }
    }
}
