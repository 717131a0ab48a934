/*
 * Shows a goods item's specs in a one-column list where the user picks a quantity for each spec,
 * then hands the picks to a listener as cart rows. The constructor fills a quantity map keyed by
 * spec id, builds the view and wires the buttons. The adapter reads and changes that same map as
 * plus and minus are tapped. On confirm, click turns each spec with a positive quantity into a
 * CartModel and sends the list to onBuy or onAddCart, depending on the flag set by setState, and
 * then the dialog closes.
 */
package com.product.shop.ui.goods;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.product.shop.R;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.GoodsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpecSelectDialog extends AlertDialog
{
    private final SpecSelectListener mCallBack;
    private GoodsModel theModel;
    /**
     * Chosen quantity per spec id. The constructor gives every listed spec an entry, so lookups by
     * a listed spec's id find a value. Specs that share an id share one entry.
     */
    private Map<Integer, Integer> cartList = new HashMap<Integer, Integer>();
    private Button okBtn;
    /**
     * When true, confirm goes to onBuy; when false, it goes to onAddCart. It stays false until
     * setState is called.
     */
    private boolean mState;
    private Button btnClose;

    public SpecSelectDialog(Context context, int theme, GoodsModel model, SpecSelectListener callBack)
    {
        super(context, theme);
        this.mCallBack = callBack;
        theModel = model;
        // Goods without specs get a single default spec carrying the goods inventory
        if (theModel.specs.size() <= 0)
        {
            GoodsModel.SpecModel defaultSpec = new GoodsModel.SpecModel();
            defaultSpec.id = 0;
            defaultSpec.label = "默认";
            defaultSpec.invertory = theModel.goods_invertory;
            // The default spec is added to the caller's own list, so it stays on that GoodsModel
            // after the dialog is gone.
            theModel.specs.add(defaultSpec);
        }
        for (int i = 0; i < theModel.specs.size(); i++)
        {
            GoodsModel.SpecModel ob = theModel.specs.get(i);
            // A spec starts at quantity 1 when it is in stock and at 0 otherwise; for example,
            // inventory 3 gives 1 and inventory 0 gives 0.
            cartList.put(ob.id, ob.invertory > 0 ? 1 : 0);
        }
        Context themeContext = getContext();
        setIcon(0);
        LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_spec_select, null);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.listView);
        okBtn = (Button) view.findViewById(R.id.okBtn);
        btnClose = (Button) view.findViewById(R.id.btnClose);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(0);
        listView.addItemDecoration(itemDecoration);
        // mAdapter is an instance field initializer, which runs before this constructor body, so
        // it is already set at this point.
        listView.setAdapter(mAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getOwnerActivity(), 1, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2)
            {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i)
            {

            }
        });
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback receives the quantities as they stand, before the dialog closes.
                click();
                dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        setView(view);
    }

    public SpecSelectDialog(Context context, SpecSelectListener callBack, GoodsModel model)
    {
        this(context, 0, model, callBack);
    }

    /**
     * Call this only after construction, because okBtn is looked up in the constructor. Besides
     * the button label, it also decides which callback click uses.
     */
    public void setState(boolean state)
    {
        this.mState = state;
        if (state)
        {
            okBtn.setText("立即订购");
        } else
        {
            okBtn.setText("加入进货车");
        }
    }

    /**
     * Rows come out in HashMap iteration order, not in spec list order. If every quantity is zero,
     * an empty list is still sent. For example, untouched specs 5 (stock 3) and 7 (stock 0) give
     * one row: attr 5, number 1.
     */
    public void click()
    {
        if (mState)
        {
            if (mCallBack != null)
            {
                List<CartModel> list = new ArrayList<>();
                Set<Map.Entry<Integer, Integer>> temp = cartList.entrySet();
                for (Map.Entry<Integer, Integer> entry : temp)
                {
                    CartModel model = new CartModel();
                    if (entry.getValue() > 0)
                    {
                        model.goods_id = theModel.goods_id;
                        model.goods_attr_id = entry.getKey();
                        model.goods_number = entry.getValue();
                        list.add(model);
                    }
                }
                mCallBack.onBuy(list);
            }
        } else
        {
            if (mCallBack != null)
            {
                List<CartModel> list = new ArrayList<>();
                Set<Map.Entry<Integer, Integer>> temp = cartList.entrySet();
                for (Map.Entry<Integer, Integer> entry : temp)
                {
                    CartModel model = new CartModel();
                    if (entry.getValue() > 0)
                    {
                        model.goods_id = theModel.goods_id;
                        model.goods_attr_id = entry.getKey();
                        model.goods_number = entry.getValue();
                        list.add(model);
                    }
                }
                mCallBack.onAddCart(list);
            }
        }
    }

    public interface SpecSelectListener
    {
        void onBuy(List<CartModel> list);

        void onAddCart(List<CartModel> list);
    }

    /**
     * Binds straight to theModel.specs and cartList, so a recycled row shows the stored quantity.
     * Each bind installs fresh click listeners that replace the old ones.
     */
    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>()
    {
        @Override
        public int getItemCount()
        {
            return theModel.specs.size();
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position)
        {
            final GoodsModel.SpecModel object = theModel.specs.get(position);

            holder.spec_name.setText(object.label);
            holder.spec_inverty.setText(String.format("%d", object.invertory));
            holder.tv_num.setText(String.format("%d", cartList.get(object.id)));

            holder.tv_add.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads from the map rather than the row's text, so the count stays right
                    // after rows are recycled.
                    int count = cartList.get(object.id);
                    // Caps the count at the stock: with stock 3 and count 1, two taps reach 3 and
                    // a third tap does nothing.
                    if (count < object.invertory)
                    {
                        cartList.put(object.id, ++count);
                        holder.tv_num.setText(String.format("%d", count));
                    }
                }
            });
            holder.tv_reduce.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int count = cartList.get(object.id);
                    // Floors the count at 0, which leaves that spec out of the list click builds.
                    if (count > 0)
                    {
                        cartList.put(object.id, --count);
                        holder.tv_num.setText(String.format("%d", count));
                    }
                }
            });
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.spec_label_item, parent, false);
            return new ViewHolder(view);
        }
    };


    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView spec_name;
        TextView spec_inverty;
        ImageView tv_reduce;
        TextView tv_num;
        ImageView tv_add;

        public ViewHolder(View itemView)
        {
            super(itemView);
            spec_name = (TextView) itemView.findViewById(R.id.spec_name);
            spec_inverty = (TextView) itemView.findViewById(R.id.spec_inverty);
            tv_reduce = (ImageView) itemView.findViewById(R.id.tv_reduce);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_add = (ImageView) itemView.findViewById(R.id.tv_add);
        }
    }

    /**
     * Pads each row on the left and right by space, with half of it below and nothing above.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration
    {
        private int space;

        public SpaceItemDecoration(int space)
        {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            outRect.left = space;
            outRect.right = space;
            // Integer division: space 10 gives left 10, right 10 and bottom 5, and space 5 gives
            // bottom 2. The dialog passes 0, so every offset is zero.
            outRect.bottom = space / 2;
        }
    }

}
