/*
 * Shows a dialog with an expandable list of categories, each holding products, where every
 * category and product row has a checkbox. The caller fills the list with setProductos and opens
 * the dialog with showWithListener. Check state is kept on the model objects: the category tag and
 * each product's tag field. The row checkboxes, the check-all box and the click listeners all read
 * and write those values. On accept, the listener receives the same list with its tags set, and
 * the adapter's list is cleared.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ToolsImage;

import java.util.List;

import unnamed.ViewHelper;

public class ProductoByCategoriaMultipleModal
        extends AlertDialog
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds one group per ProductoByCategoria, whose products are the child rows; group rows have
     * no indicator, and the arrow drawable on the title stands in for it.
     */
    public final ExpandableListView listView;
    public final Adaptador adapter;

    /**
     * Used only when mode is the price layout: when true the extra text shows the stock count
     * after "#", otherwise the purchase price.
     */
    public boolean priceVisible;

    public final String simboloMoneda;
    /**
     * Layout resource used to inflate each child row; comparing it to the price layout also
     * decides whether price fields are filled.
     */
    public final int mode;
    public final FormatoDecimal formatoDecimal;

    /**
     * Must be set before accept is pressed, because onClick calls it with no null check.
     */
    public SetOnSelectProductos selectProductos;
    public final CheckBox checkAll;

    public interface SetOnSelectProductos {
        void OnSelectProductos(List<ProductoByCategoria> productos);
    }

    /**
     * Call after setProductos, because the refresh, the auto-expand and the accept result all read
     * the adapter's current list.
     */
    public final void showWithListener(SetOnSelectProductos setOnSelectProductos) {
        adapter.notifyDataSetChanged();
        this.selectProductos = setOnSelectProductos;

        // If check-all was left checked from an earlier showing, this change fires
        // onCheckedChanged with false and clears every tag in the new list; if it was already
        // unchecked, nothing fires.
        this.checkAll.setChecked(false);

        // A single category is expanded up front so its products show without a tap.
        if (getProductos() != null && adapter.getGroupCount() == 1) {
            listView.expandGroup(0);
        }

        super.show();

        // Sizing needs the window, which exists only after show(); without it the dialog keeps its
        // default size.
        if (getWindow() == null) {
            return;
        }

        // Copying the current attributes first means only width and height change from the theme's
        // values.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.copyFrom(
                getWindow().getAttributes());

        // When the screen resource integer is 1 the dialog takes 70% of each display dimension,
        // otherwise 90%; on a 1080 px wide display that is 756 or 972 px.
        if (getContext().getResources().getInteger(R.integer.screen) == 1) {
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.7);
            params.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7);
        } else {
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
            params.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.9);
        }


        getWindow().setAttributes(params);
    }

    public ProductoByCategoriaMultipleModal(Context context, final int mode) {
        super(context, R.style.FullTransparent);

        final View view = LayoutInflater.from(context).inflate(R.layout.modal_producto_by_category_multiple, null, false);

        this.listView = view.findViewById(R.id.list_view);
        this.adapter = new Adaptador();

        this.listView.setGroupIndicator(null);

        // The drawable is picked from the state before the click: an expanded group gets the right
        // arrow because it is about to collapse. Returning false lets the list do the expand or
        // collapse itself.
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int postion, long l) {
                if (expandableListView.isGroupExpanded(postion)) {
                    ((TextView) view.findViewById(R.id.categoryTitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_right_primary, 0, 0, 0);
                } else {
                    ((TextView) view.findViewById(R.id.categoryTitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_primary, 0, 0, 0);
                }

                return false;
            }
        });

        this.listView.setAdapter(this.adapter);

        view.findViewById(R.id.accept).setOnClickListener(this);

        this.checkAll = view.findViewById(R.id.checkAll);
        // The dialog itself handles check-all changes through onCheckedChanged.
        this.checkAll.setOnCheckedChangeListener(this);

        // Currency symbol and number format are read once here, so later config changes do not
        // reach an open dialog.
        this.simboloMoneda = AppConfig.getSimboloMoneda(getContext());
        this.formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(getContext()));
        this.mode = mode;

        setView(view);
    }

    public final List<ProductoByCategoria> getProductos() {
        final Adaptador adapter = this.adapter;

        return adapter.productos;
    }

    public final void setProductos(List<ProductoByCategoria> productos) {
        final Adaptador adapter = this.adapter;

        adapter.productos = productos;
    }

    /**
     * Covers both user taps and setChecked calls on check-all: sets every category and product tag
     * to the new state, then redraws all rows from those tags.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        final Adaptador adapter = ProductoByCategoriaMultipleModal.this.adapter;

        if (adapter.productos != null) {
            for (ProductoByCategoria productoByCategoria : getProductos()) {
                productoByCategoria.categoria.setTag(b);

                // The products field is cast to List<Producto> because the children are used as
                // Producto here.
                for (Producto producto : (List<Producto>) productoByCategoria.productos) {
                    producto.tag = b;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The whole list goes to the listener, with selected and unselected items told apart only by
     * their tags. Clearing it afterwards leaves zero groups, so the caller must call setProductos
     * again before the next showing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.accept) {
            this.selectProductos.OnSelectProductos(getProductos());

            setProductos(null);

            ProductoByCategoriaMultipleModal.super.dismiss();
        }
    }

    /**
     * Reads and flips the tags on the outer dialog's list; groups and children both take their
     * positions as ids.
     */
    public class Adaptador extends BaseExpandableListAdapter {

        public List<ProductoByCategoria> productos;

        @Override
        public int getGroupCount() {
            return this.productos == null ? 0 : productos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes the list is non-null; the list calls this only for positions below
            // getGroupCount, which is 0 when the list is null.
            return this.productos.get(groupPosition).productos.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.productos.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.productos.get(groupPosition).productos.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Here b is the expanded flag, and it sets the arrow again so recycled views match the
         * group's real state. The click listener is attached only when a row is inflated; recycled
         * rows keep it.
         */
        @Override
        public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            final ProductoByCategoria productoByCategoria = this.productos.get(groupPosition);

            CheckBox checkBox = null;

            if (view == null) {
                view = ViewHelper.inflateView(viewGroup, R.layout.list_div_item_category_producto, viewGroup, false);

                checkBox = view.findViewById(R.id.check);
                checkBox.setOnClickListener(checkListener);
            }

            if (checkBox == null) {
                checkBox = view.findViewById(R.id.check);
            }

            final TextView textView = view.findViewById(R.id.categoryTitle);
            final Categoria categoria = productoByCategoria.categoria;

            textView.setText(categoria.getNombre());
            textView.setCompoundDrawablesWithIntrinsicBounds(b ? R.drawable.ic_arrow_drop_down_primary : R.drawable.ic_arrow_right_primary, 0, 0, 0);
            // A category whose tag was never set (null) shows unchecked.
            checkBox.setChecked(categoria.getTag() != null && (boolean) categoria.getTag());
            // Binding the model to the checkbox is how checkListener learns which category was
            // clicked.
            checkBox.setTag(productoByCategoria);

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            final Producto producto = (Producto) this.productos.get(groupPosition).productos.get(childPosition);

            Bitmap bitmap = null;
            CheckBox checkBox = null;

            if (view == null) {
                // Child rows use the layout passed in as mode.
                view = ViewHelper.inflateView(viewGroup, mode, viewGroup, false);

                checkBox = view.findViewById(R.id.check);
                checkBox.setOnClickListener(checkListener);
            }

            if (checkBox == null) {
                checkBox = view.findViewById(R.id.check);
            }

            ((TextView) view.findViewById(R.id.codeText)).setText(producto.getKey());

            final TextView nameText = view.findViewById(R.id.nameText);
            nameText.setText(producto.getNombre());

            // Smaller text for longer names so they fit in the row
            if (producto.getNombre().length() > 45) {
                // A 50-character name gets 12dip, a 40-character one 13dip, and 35 or fewer 15dip;
                // the size is set on every bind because recycled rows keep their last size.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            } else if (producto.getNombre().length() > 35) {
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            } else {
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }

            // Images are looked up only for products with a key. A loaded bitmap is shown first,
            // then an empty-box icon for keyless products, else a no-image placeholder.
            if (producto.getKey() != null) {
                bitmap = ToolsImage.loadImage(viewGroup.getContext(), "items", producto.getUrlEncodedKey());
            }

            final ImageView imageView = view.findViewById(R.id.image);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (producto.getKey() == null) {
                imageView.setImageResource(R.drawable.ic_box_empty);
            } else {
                imageView.setImageResource(R.mipmap.ic_no_image);
            }

            // Both branches show the sale price with the currency symbol and differ only in the
            // extra text: stock count when prices are visible, purchase price otherwise.
            if (mode == R.layout.list_item_producto_precio && priceVisible) {
                final TextView priceText = view.findViewById(R.id.priceText);
                final TextView extraText = (TextView) ViewHelper.setTextAndFindView(simboloMoneda,
                        formatoDecimal.format.format(producto.getPVenta()), priceText, view, R.id.extraText);

                ViewHelper.setTextConcat("#", formatoDecimal.format.format(producto.getCantidad()), extraText);
            } else if (mode == R.layout.list_item_producto_precio) {
                final TextView priceText = view.findViewById(R.id.priceText);
                final TextView extraText = (TextView) ViewHelper.setTextAndFindView(simboloMoneda,
                        formatoDecimal.format.format(producto.getPVenta()), priceText, view, R.id.extraText);

                ViewHelper.setTextConcat(simboloMoneda, formatoDecimal.format.format(producto.getPCompra()), extraText);
            }

            // A null tag counts as unchecked, and the model is stored on the box for
            // checkListener.
            checkBox.setChecked(producto.tag != null && (boolean) producto.tag);
            checkBox.setTag(producto);

            return view;
        }


        /**
         * It listens to clicks, not checked changes, so the setChecked calls made while binding
         * rows never write back into the models.
         */
        public final View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A product click updates only that product; its category's check and the list are
                // left as they are.
                if (view.getTag() instanceof Producto) {
                    ((Producto) view.getTag()).tag = ((CheckBox) view).isChecked();
                } else if (view.getTag() instanceof ProductoByCategoria) {
                    // A category click sets all its products and the category itself to the box's
                    // state, then redraws so the visible child boxes follow.
                    boolean isCheck = ((CheckBox) view).isChecked();

                    ProductoByCategoria productoByCategoria = (ProductoByCategoria) view.getTag();

                    if (isCheck) {
                        for (Producto producto : (List<Producto>) productoByCategoria.productos) {
                            producto.tag = true;
                        }
                    } else {
                        for (Producto producto : (List<Producto>) productoByCategoria.productos) {
                            producto.tag = false;
                        }
                    }

                    productoByCategoria.categoria.setTag(isCheck);

                    Adaptador.this.notifyDataSetChanged();
                }
            }
        };

        /**
         * Child rows are not selectable, so selection changes only through the checkboxes.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
