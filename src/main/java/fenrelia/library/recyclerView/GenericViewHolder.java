package fenrelia.library.recyclerView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that sends its item view's click and long-click events to an optional ItemClickListener
 * along with the adapter position.
 */
public class GenericViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    private GenericViewHolder.ItemClickListener clickListener;

    /* Instantiate your viewHolder */
    public GenericViewHolder(View view) {
        super(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null)
            clickListener.onClick(view, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View view) {
        // With no listener it returns false, so the long click is not consumed.
        return (clickListener != null) && clickListener.onLongClick(view, getAdapterPosition());
    }



    public interface ItemClickListener {
        void onClick(View view, int position);
        boolean onLongClick(View view, int position);
    }

    /**
     * Does nothing and never consumes a long click, so callers can override only the callbacks
     * they need.
     */
    public static class ItemClickListenerAdapter implements GenericViewHolder.ItemClickListener {
        public void onClick(View view, int position) {}
        public boolean onLongClick(View view, int position) {return false;}
    }

    public static class TypedViewHolder<VT extends View> extends GenericViewHolder {
        public TypedViewHolder(VT view) {
            super(view);
        }

        @SuppressWarnings("unchecked")
        public VT getView() {
            // This cast is unchecked, but it always holds because the only constructor takes a VT.
            return (VT) itemView;
        }
    }
}
