/*
 * Shows eight product-category buttons, each opening a WebviewActivity with a title and a URL both
 * taken from string resources. onCreateView inflates the layout, stores the context, finds each
 * button by id and attaches the matching listener field. The listeners are built at construction
 * but read mContext only when clicked, so they rely on onCreateView having set it. Adding a
 * category takes a layout button, a title string, a URL string, a listener, and one line in each
 * of the two blocks in onCreateView.
 */
package com.renritia.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renritia.R;
import com.renritia.core.CoreFragment;

public class ProductFragment extends CoreFragment {

    public static ProductFragment newInstance() {
        return new ProductFragment();
    }

    LinearLayout smartPhoneButton;
    LinearLayout tabletButton;
    LinearLayout multimediaButton;
    LinearLayout wearableButton;
    LinearLayout iotButton;
    LinearLayout accessoriesButton;
    LinearLayout otherButton;
    LinearLayout archiveButton;

    /**
     * Captured in onCreateView and used by every listener as the context for the launch intent; it
     * stays null until then.
     */
    private Context mContext;

    /**
     * Each listener below follows the same pattern and differs only in its two resource ids: the
     * first is the toolbar title WebviewActivity shows, the second is the page it loads.
     */
    View.OnClickListener smartPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both strings are resolved at click time, not when the listener field is built,
            // because getString needs the fragment to be attached and field initializers run
            // before that.
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.smartphones),
                    getString(R.string.url_prod_smartphones)
            ));
        }
    };
    View.OnClickListener tabletClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.tablets),
                    getString(R.string.url_prod_tablets)
            ));
        }
    };
    View.OnClickListener multimediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.multimedia),
                    getString(R.string.url_prod_multimedia)
            ));
        }
    };
    View.OnClickListener wearableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.wearable),
                    getString(R.string.url_prod_wearable)
            ));
        }
    };
    View.OnClickListener iotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.iot),
                    getString(R.string.url_prod_iot)
            ));
        }
    };
    View.OnClickListener accessoriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.accessories),
                    getString(R.string.url_prod_accessories)
            ));
        }
    };
    View.OnClickListener otherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.other_products),
                    getString(R.string.url_prod_other)
            ));
        }
    };
    View.OnClickListener archiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.product_archive),
                    getString(R.string.url_prod_archive)
            ));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product, container, false);
        // Stored before any listener can run; the listeners use this value rather than calling
        // getContext themselves.
        mContext = getContext();

        // Each id must name a LinearLayout in fragment_product. A view of another type fails the
        // cast with ClassCastException. A missing id leaves the field null, so the matching
        // setOnClickListener call below throws.
        smartPhoneButton = (LinearLayout) v.findViewById(R.id.product_smartphones_button);
        tabletButton = (LinearLayout) v.findViewById(R.id.product_tablets_button);
        // The multimedia button's id lacks the _button suffix the others carry, so a layout change
        // must keep the name product_multimedia.
        multimediaButton = (LinearLayout) v.findViewById(R.id.product_multimedia);
        wearableButton = (LinearLayout) v.findViewById(R.id.product_wearable_button);
        iotButton = (LinearLayout) v.findViewById(R.id.product_iot_button);
        accessoriesButton = (LinearLayout) v.findViewById(R.id.product_accessories_button);
        otherButton = (LinearLayout) v.findViewById(R.id.product_other_button);
        archiveButton = (LinearLayout) v.findViewById(R.id.product_archive_button);

        smartPhoneButton.setOnClickListener(smartPhoneClickListener);
        tabletButton.setOnClickListener(tabletClickListener);
        multimediaButton.setOnClickListener(multimediaClickListener);
        wearableButton.setOnClickListener(wearableClickListener);
        iotButton.setOnClickListener(iotClickListener);
        accessoriesButton.setOnClickListener(accessoriesClickListener);
        otherButton.setOnClickListener(otherClickListener);
        archiveButton.setOnClickListener(archiveClickListener);

        return v;
    }
}
