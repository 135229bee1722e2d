/*
 * Binds a list of real-time element beans to grid cards. Each holder looks up its four views once,
 * and binding picks the card colour and icon by the bean's type from two parallel tables, then
 * sets the name and the value as text. The list is kept by reference rather than copied, so code
 * that changes it must notify the adapter.
 */
package com.dornera.soilparamsdetection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornera.soilparamsdetection.bean.ElementRealTimeDataBean;

import java.util.List;

/**
 * The main grid's cards: each shows its element's icon, colour, name and value.
 */
public class ElementAdapter extends RecyclerView.Adapter<ElementAdapter.ViewHolder> {
    /** Indexed by the element type 0..7. */
    private static final int[] ICONS = {R.mipmap.icon_temp, R.mipmap.icon_hum, R.mipmap.icon_conductivity,
            R.mipmap.icon_ph, R.mipmap.icon_n, R.mipmap.icon_p, R.mipmap.icon_k, R.mipmap.icon_feili};
    /**
     * Parallel to ICONS: one type indexes both tables, so they must keep the same order and
     * length.
     */
    private static final int[] COLORS = {R.color.temp_color, R.color.hum_color, R.color.conductivity_color,
            R.color.ph_color, R.color.n_color, R.color.p_color, R.color.k_color, R.color.feili_color};

    private final Context context;
    private final List<ElementRealTimeDataBean> dataList;

    public ElementAdapter(Context context, List<ElementRealTimeDataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false gives the card the parent's layout
        // params and leaves attaching to RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_element, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ElementRealTimeDataBean bean = dataList.get(position);
        // A type outside 0..7 throws ArrayIndexOutOfBoundsException here.
        holder.layout_item.setBackgroundColor(ContextCompat.getColor(context, COLORS[bean.getType()]));
        holder.img_element.setImageResource(ICONS[bean.getType()]);
        holder.tv_element_name.setText(bean.getName());
        // String.valueOf on a double always shows a decimal part, so a value of 85 appears as
        // 85.0.
        holder.tv_element_value.setText(String.valueOf(bean.getValue()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View layout_item;
        ImageView img_element;
        TextView tv_element_name;
        TextView tv_element_value;

        ViewHolder(View itemView) {
            super(itemView);
            layout_item = itemView.findViewById(R.id.layout_item);
            img_element = itemView.findViewById(R.id.img_element);
            tv_element_name = itemView.findViewById(R.id.tv_element_name);
            tv_element_value = itemView.findViewById(R.id.tv_element_value);
        }
    }
}
