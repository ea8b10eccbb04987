/*
 * Shows an order's effort entries in a RecyclerView, one row per OrderEffortModel, and lets the
 * user reorder or remove them through the ItemTouchHelperAdapter callbacks. Binding looks up the
 * effort's material, dump, order and order type in their tables, uses the results to fill row
 * parts and show or hide them, and decides whether the drag handle is shown. A press on the handle
 * passes the row's holder to the OnStartDragListener. Later moves and dismissals change the shared
 * items list in place and then notify the view. Row clicks go to the optional ItemClickListener
 * set through setClickListener.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.interfaces.ItemTouchHelperAdapter;
import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.OrderTypesTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTypesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.Collections;
import java.util.List;

public class OrderEffortsRecyclerViewAdapter extends RecyclerView.Adapter<OrderEffortsRecyclerViewAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The caller's list is stored as given, so onItemMove and onItemDismiss reorder and shrink
     * that same list object.
     */
    private List<OrderEffortModel> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Optional; it stays null until setClickListener is called, and until then row clicks are
     * ignored.
     */
    private ItemClickListener itemClickListener;
    /**
     * Called from the handle's touch listener set in onBindViewHolder, so it must be non-null
     * whenever a handle can be visible and touched.
     */
    private final OnStartDragListener startDragListener;


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nr;
        TextView title;
        TextView quantity;
        TextView material;
        TextView dump;
        TextView additionalText;
        TextView note;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.order_detail_effort_row_icon);
            nr = itemView.findViewById(R.id.order_detail_effort_row_nr);
            title = itemView.findViewById(R.id.order_detail_effort_row_title);
            quantity = itemView.findViewById(R.id.order_detail_effort_row_quantity);
            material = itemView.findViewById(R.id.order_detail_effort_row_material);
            dump = itemView.findViewById(R.id.order_detail_effort_row_dump);
            additionalText = itemView.findViewById(R.id.order_detail_effort_row_additionaltext);
            note = itemView.findViewById(R.id.order_detail_effort_row_note);

            // The listener is attached once per holder and reads the position only at click time,
            // so it stays correct after moves; getAdapterPosition returns RecyclerView.NO_POSITION
            // while a change is still pending.
            itemView.setOnClickListener(v -> {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    public OrderEffortsRecyclerViewAdapter(Context context, List<OrderEffortModel> items, OnStartDragListener startDragListener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.startDragListener = startDragListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.order_efforts_list_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fills a holder that may be recycled from another row, so every view whose content depends on
     * the effort also gets its visibility set here, which hides text left over from an earlier
     * row.
     */
    @Override
    public void onBindViewHolder(@NonNull OrderEffortsRecyclerViewAdapter.ViewHolder holder, int position) {
        OrderEffortModel effort = items.get(position);

        // ISS_KANAL colours rows by group number and sets white explicitly for every other group.
        // Other projects stripe odd positions; a recycled row at an even position loses the stripe.
        if(Settings.getProject(context) == Project.ISS_KANAL) {
            if (effort.getGroupNr() == 95) {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.dornevik_light_grey));
            } else {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.dornevik_white));
            }
        } else {
            if(position % 2 != 0) {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
            } else {
                holder.itemView.setBackground(null);
            }
        }
        holder.nr.setText(String.valueOf(effort.getNr()));
        holder.title.setText(effort.getTitle());
        // For DUERING the note appears twice: after the title and again in its own note view.
        if(Settings.getProject(context) == Project.DUERING) {
            holder.title.append(" " + effort.getNote());
        }
        holder.quantity.setText(Helper.floatToString(effort.getQuantity(), 3) + " " + effort.getUnit());

        // Each bind queries the material, dump, order and order type tables again. Text is set
        // only when a record is found; the visibility lines further down hide the view when the
        // lookup returns null.
        MaterialTypeModel material = new MaterialTypeTable(context).get(effort.getMaterialNr());
        if(material != null) {
            holder.material.setText(context.getString(R.string.material) + ": " + material.getDescription());
        }

        DumpModel dump = new DumpTable(context).get(effort.getDumpNr());
        if(dump != null) {
            holder.dump.setText(context.getString(R.string.dump) + ": " + Helper.getAddress(",", "", "", dump.getName1(), "", dump.getStreet(), dump.getZip(), dump.getCity(), ""));
        }

        holder.additionalText.setText(effort.getAdditionalText());
        holder.note.setText(effort.getNote());

        // The drag handle starts hidden. It becomes visible only when the effort's order exists,
        // its type is found by code, and that type allows editing the effort sort.
        holder.icon.setVisibility(View.GONE);
        OrderModel order = new OrderTable(context).get(effort.getOrderNr());
        if(order != null) {
            OrderTypesModel orderType = new OrderTypesTable(context).getWithCode(order.getType());
            holder.icon.setVisibility(orderType==null ? View.GONE : orderType.isEffortSortEditable() ? View.VISIBLE : View.GONE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // ISS_KANAL shows the handle on every row, whatever the order type says.
        if(Settings.getProject(context) == Project.ISS_KANAL) {
            holder.icon.setVisibility(View.VISIBLE);
        }

        holder.material.setVisibility(material==null? View.GONE : View.VISIBLE);
        holder.dump.setVisibility(dump==null? View.GONE : View.VISIBLE);
        // Additional text and note must be non-null here because isEmpty is called on them; empty
        // strings hide their views.
        holder.additionalText.setVisibility(effort.getAdditionalText().isEmpty() ? View.GONE : View.VISIBLE);
        holder.note.setVisibility(effort.getNote().isEmpty() ? View.GONE : View.VISIBLE);

        // Only ACTION_DOWN starts a drag; returning false leaves the touch event unconsumed.
        holder.icon.setOnTouchListener((v, event) -> {
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startDragListener.onStartDrag(holder);
            }
            return false;
        });
        
        
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public OrderEffortModel getItem(int position) {
        return items.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Moves one item by swapping neighbours one step at a time, so the items in between each shift
     * by one place. For example, moving from 1 to 3 swaps (1,2) and then (2,3), and the items that
     * were at 2 and 3 end up at 1 and 2. It always reports the move as handled.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i+1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i-1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The item is removed from the shared list before notifying, so the item count already
        // matches when the view updates.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Receives the clicked row view and its adapter position at click time.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Receives the holder whose drag handle got ACTION_DOWN.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

}
