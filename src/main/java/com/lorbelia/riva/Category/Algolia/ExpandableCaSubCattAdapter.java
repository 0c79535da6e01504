/*
 * Binds a two-level expandable list of categories and their subcategories, drawing each parent row
 * with its name and, when it has subcategories, an arrow that rotates as the row expands or
 * collapses. The inner view holders are non-static, so they share the adapter's context, typefaces
 * and extended_cat flag. Tapping a child either opens ExtendedCategoryActivity with that child's
 * model, when the model has subcategories, or builds a collection item with a category filter
 * string and posts it on the default EventBus.
 */
package com.lorbelia.riva.Category.Algolia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.ChildViewHolder;
import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.ExpandableRecyclerAdapter;
import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.Model.MainCatModel;
import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.Model.SubCatModel;
import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.ParentViewHolder;
import com.lorbelia.riva.Category.ExtendedCategoryActivity;
import com.lorbelia.riva.Category.model.CategoryCollectionData;
import com.lorbelia.riva.HOME.Model.CollectionListItemModel;
import com.lorbelia.riva.HOME.Model.PatternsProduct;
import com.lorbelia.riva.HOME.Model.TimeLineModel;
import com.lorbelia.riva.R;
import com.lorbelia.riva.Util.AppController;
import com.lorbelia.riva.Util.Global;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ExpandableCaSubCattAdapter extends ExpandableRecyclerAdapter<MainCatModel, SubCatModel, ExpandableCaSubCattAdapter.CatViewHolder, ExpandableCaSubCattAdapter.SubCatViewHolder> {

    /**
     * Each parent row reports PARENT_NORMAL and each child row reports CHILD_NORMAL;
     * isParentViewType tells them apart, so the two values must stay distinct.
     */
    private static final int PARENT_NORMAL = 1;
    private static final int CHILD_NORMAL = 2;
    private Context context;
    /**
     * Holds the same list reference that is handed to the superclass constructor.
     */
    private ArrayList<MainCatModel> catArrList;
    private LayoutInflater mInflater;
    private Typeface typeSemibold, typeNormal;
    private AppController appcontroller;
    /**
     * Chooses how the filter string is built on a child tap: true uses the subcategory's own
     * level, false always uses level 1.
     */
    private boolean extended_cat = false;

    /**
     * The Boolean argument is unboxed, so a null extended_cat throws NullPointerException, and the
     * application context must be an AppController or the cast throws ClassCastException.
     */
    public ExpandableCaSubCattAdapter(Context context, ArrayList<MainCatModel> fruits, Typeface typeSemibold, Typeface typeNormal, Boolean extended_cat) {
        super(fruits);
        this.context = context;
        this.catArrList = fruits;
        mInflater = LayoutInflater.from(context);
        this.typeSemibold = typeSemibold;
        this.typeNormal = typeNormal;
        this.extended_cat = extended_cat;
        appcontroller = (AppController) context.getApplicationContext();
    }

    @Override
    public CatViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView.
        View catView = mInflater.inflate(R.layout.list_cat_item_expand, parentViewGroup, false);
        return new CatViewHolder(catView);
    }

    @Override
    public ExpandableCaSubCattAdapter.SubCatViewHolder onCreateChildViewHolder(ViewGroup parentViewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.list_subcat_item_expand, parentViewGroup, false);
        return new SubCatViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(CatViewHolder parentViewHolder, int parentPosition, MainCatModel MainCatModel) {
        parentViewHolder.bind(MainCatModel);
    }


    @Override
    public void onBindChildViewHolder(final SubCatViewHolder childViewHolder, int parentPosition, int childPosition, final SubCatModel subCatModel) {
        childViewHolder.bind(subCatModel);
    }

    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        return CHILD_NORMAL;
    }

    @Override
    public int getParentViewType(int position) {
        return PARENT_NORMAL;
    }

    @Override
    public boolean isParentViewType(int viewType) {
        return viewType == PARENT_NORMAL;
    }


    class CatViewHolder extends ParentViewHolder {
        private TextView txtCatName;
        private static final float INITIAL_POSITION = 0.0f;
        private static final float ROTATED_POSITION = 180f;
        private final ImageView imgArrow;

        public CatViewHolder(View itemView) {
            super(itemView);
            txtCatName = (TextView) itemView.findViewById(R.id.txtCatName);
            imgArrow = (ImageView) itemView.findViewById(R.id.imgArrow);

        }

        /**
         * Names pass through Global's dynamic-string lookup before display, and the arrow is
         * hidden with GONE rather than INVISIBLE when there are no subcategories, so it takes no
         * space.
         */
        public void bind(MainCatModel mainCatModel) {
            txtCatName.setText(Global.Companion.getDynamicStringFromApi(context, mainCatModel.getName()));
            txtCatName.setTypeface(typeSemibold);
            if (mainCatModel.getHas_subcat()) {
                Glide.with(context).load(R.drawable.ic_down_arrow_thin).into(imgArrow);
                imgArrow.setVisibility(View.VISIBLE);
            } else {
                imgArrow.setVisibility(View.GONE);
            }
        }

        @Override
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
            // Rotation is applied only on API 11 and above; below that the arrow keeps whatever
            // orientation it has.
            if (Build.VERSION.SDK_INT >= 11) {
                if (expanded) {
                    // Sets the resting angle with no animation: 180 degrees when expanded, 0 when
                    // collapsed.
                    imgArrow.setRotation(ROTATED_POSITION);
                } else {
                    imgArrow.setRotation(INITIAL_POSITION);
                }
            }
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);

            if (Build.VERSION.SDK_INT >= 11) {
                RotateAnimation rotateAnimation;
                // Both branches end at 0 degrees: a true argument starts from 180, a false one
                // from −180, so the arrow turns in opposite directions about its centre, using
                // pivots of 0.5 relative to itself.
                if (expanded) {
                    rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                            INITIAL_POSITION,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                } else {
                    rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                            INITIAL_POSITION,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                }

                // The animation lasts 200 ms, and fill-after keeps the last frame drawn once it
                // stops.
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                imgArrow.startAnimation(rotateAnimation);
            }
        }
    }

    class SubCatViewHolder extends ChildViewHolder {
        private TextView txtSubcatName;

        public SubCatViewHolder(View view) {
            super(view);
            txtSubcatName = (TextView) view.findViewById(R.id.txtSubCatName);
        }

        /**
         * The click listener is set again on every bind, replacing the old one, so a recycled row
         * always acts on the subcategory it currently shows.
         */
        public void bind(SubCatModel subcatModel) {
            txtSubcatName.setText(Global.Companion.getDynamicStringFromApi(context, subcatModel.getName()));
            txtSubcatName.setTypeface(typeSemibold);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An extended-category screen opens only for a non-null model with at least
                    // one subcategory; every other case, including an empty subcategory list,
                    // falls through to the EventBus path.
                    if (subcatModel.getModel() != null && subcatModel.getModel().getSubcategories().size() > 0) {
                        Intent intent = new Intent(context, ExtendedCategoryActivity.class);
                        intent.putExtra("model",subcatModel.getModel());
                        context.startActivity(intent);
                    } else {
                        ArrayList<String> tagArr = new ArrayList<>();
                        ArrayList<CollectionListItemModel> attributeArr = new ArrayList<>();
                        ArrayList<PatternsProduct> productArr = new ArrayList<>();
                        ArrayList<TimeLineModel> cat = new ArrayList<>();
                        String match_category="";
                        // With extended_cat true, level 2 and path "A/B", the filter becomes
                        // "categories.level2:A/B"; with it false, the same path gives
                        // "categories.level1:A/B".
                        if (extended_cat) {
                            match_category = "categories.level" + subcatModel.getLevel() + ":" + subcatModel.getPath();
                        } else {
                            match_category = "categories.level1:" + subcatModel.getPath();
                        }
                        // The category id is passed both as a string and as Integer.parseInt of
                        // it, so an id that is not a decimal integer throws NumberFormatException
                        // here. The empty lists and zero values fill the remaining fields.
                        CollectionListItemModel collectionListItemModel = new CollectionListItemModel(subcatModel.getThumbnail(), "", "", subcatModel.getCategory_id(), subcatModel.getName(), "", subcatModel.getCategory_id(), subcatModel.getPath(), match_category, "0", "", "", "", "", "", "", subcatModel.getName(), Integer.parseInt(subcatModel.getCategory_id()), "", "", 0, 0, "", productArr, 0, "", attributeArr, 0, tagArr, 0, cat, 0, 0, 0);
                        // Posts to the default EventBus; only a subscriber registered for
                        // CategoryCollectionData receives this tap.
                        EventBus.getDefault().post(new CategoryCollectionData(0, collectionListItemModel));
                    }
                }
            });
        }
    }
}
