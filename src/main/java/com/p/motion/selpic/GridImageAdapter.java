/*
 * Adapter for the grid of picked images. It keeps its own copy of the media list and shows one
 * cell per image, plus an add cell at the end while the count is below selectMax. The add cell
 * opens the picker. An image's delete badge removes it here and then reports its index. Tapping an
 * image reports its position. The listener must be set before any tap, because every handler calls
 * it without a null check.
 */
package com.p.motion.selpic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.p.motion.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片网格：每张图一格，未满 selectMax 时最后一格是“添加”
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    /**
     * A copy of the list given at construction; getData returns this internal list itself.
     */
    private final ArrayList<LocalMedia> list;
    private final int layoutId;
    /**
     * Defaults to 9. setSelectMax does not redraw, so a new limit shows at the next refresh.
     */
    private int selectMax = 9;
    private OnItemClickListener mItemClickListener;

    public GridImageAdapter(Context context, List<LocalMedia> result) {
        this(result, R.layout.gv_filter_image);
    }

    /**
     * The public constructor uses the default cell layout. Any layout passed here must contain
     * views with the ids fiv and iv_del.
     */
    GridImageAdapter(List<LocalMedia> result, int layoutId) {
        this.list = new ArrayList<>(result);
        this.layoutId = layoutId;
    }

    public int getSelectMax() {
        return selectMax;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public ArrayList<LocalMedia> getData() {
        return list;
    }

    /**
     * Refills the same list object, so a list obtained earlier from getData stays current.
     */
    public void setList(ArrayList<LocalMedia> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 删除一张图；格数可能不变（“添加”格重新出现），所以整表刷新
     */
    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three images give four cells, the last being the add cell; nine images
        // give nine cells and no add cell. If selectMax is lowered below the count, every image
        // still gets a cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the add cell has position equal to the list size, and that cell exists only below
        // the limit.
        if (position == list.size()) {
            Glide.with(holder.itemView).load(R.drawable.ic_add_image).into(holder.mImg);
            // INVISIBLE keeps the badge's space, so add cells and image cells have the same size.
            holder.mIvDel.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> mItemClickListener.openPicture());
            return;
        }
        Glide.with(holder.itemView).load(list.get(position).getAvailablePath()).into(holder.mImg);
        holder.mIvDel.setVisibility(View.VISIBLE);
        holder.mIvDel.setOnClickListener(v -> {
            // The index is read at tap time. With three images, deleting the cell at 1 leaves two
            // images, and delPic(1) runs after the removal, with the add cell shown again.
            int index = holder.getBindingAdapterPosition();
            remove(index);
            mItemClickListener.delPic(index);
        });
        // Like the delete badge, this reports the row's position when tapped, not when it was
        // bound.
        holder.itemView.setOnClickListener(v -> mItemClickListener.onItemClick(v, holder.getBindingAdapterPosition()));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView mImg;
        final ImageView mIvDel;

        ViewHolder(View view) {
            super(view);
            // These lookups return null if the layout lacks the ids; the first bind would then
            // fail.
            mImg = view.findViewById(R.id.fiv);
            mIvDel = view.findViewById(R.id.iv_del);
        }
    }

    public interface OnItemClickListener {

        void openPicture();

        void delPic(int i);

        void onItemClick(View v, int position);
    }
}
