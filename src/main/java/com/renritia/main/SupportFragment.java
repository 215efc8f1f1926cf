/*
 * Shows six support buttons. Four open a page in WebviewActivity with a title and URL from string
 * resources. Contact opens ContactUsActivity and tickets opens SupportInboxActivity, each through
 * that activity's getCallingIntent. onCreateView inflates the layout, finds the buttons by id and
 * attaches the listener fields, which are built at construction and call getContext only when
 * clicked.
 */
package com.renritia.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renritia.R;
import com.renritia.core.CoreFragment;
import com.renritia.support.ContactUsActivity;
import com.renritia.support.SupportInboxActivity;

public class SupportFragment extends CoreFragment {

    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    LinearLayout faqButton;
    LinearLayout downloadsButton;
    LinearLayout contactButton;
    LinearLayout ticketsButton;
    LinearLayout productsButton;
    LinearLayout warrantyButton;

    /**
     * The web-page listeners resolve their strings at click time, since getString needs the
     * fragment attached and these fields are initialized before it is.
     */
    View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(WebviewActivity.getCallingIntent(
                    getContext(),
                    getString(R.string.faq),
                    getString(R.string.url_faq)
            ));
        }
    };

    View.OnClickListener downloadsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(WebviewActivity.getCallingIntent(
                    getContext(),
                    getString(R.string.downloads),
                    getString(R.string.url_downloads)
            ));
        }
    };

    View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Contact and tickets pass only a context; their intents carry no title or URL from
            // this fragment.
            startActivity(ContactUsActivity.getCallingIntent(getContext()));
        }
    };

    View.OnClickListener ticketsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(SupportInboxActivity.getCallingIntent(getContext()));
        }
    };

    View.OnClickListener productsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the same title and URL resources as the drawer's myProductsClicked in
            // WebviewActivity, so both entry points show the same page.
            startActivity(WebviewActivity.getCallingIntent(
                    getContext(),
                    getString(R.string.my_products),
                    getString(R.string.url_products)
            ));
        }
    };

    View.OnClickListener warrantyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(WebviewActivity.getCallingIntent(
                    getContext(),
                    getString(R.string.warranty),
                    getString(R.string.url_warranty)
            ));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support, container, false);

        // Each id must name a LinearLayout in fragment_support. A view of another type fails the
        // cast, and a missing id leaves a null field that fails when its listener is set below.
        faqButton = (LinearLayout) v.findViewById(R.id.support_faq_button);
        downloadsButton = (LinearLayout) v.findViewById(R.id.support_downloads_button);
        contactButton = (LinearLayout) v.findViewById(R.id.support_contact_button);
        ticketsButton = (LinearLayout) v.findViewById(R.id.support_tickets_button);
        productsButton = (LinearLayout) v.findViewById(R.id.support_products_button);
        // The warranty button's id is support_products_warranty, without the _button suffix the
        // others use.
        warrantyButton = (LinearLayout) v.findViewById(R.id.support_products_warranty);

        faqButton.setOnClickListener(faqClickListener);
        downloadsButton.setOnClickListener(downloadsClickListener);
        contactButton.setOnClickListener(contactClickListener);
        ticketsButton.setOnClickListener(ticketsClickListener);
        productsButton.setOnClickListener(productsClickListener);
        warrantyButton.setOnClickListener(warrantyClickListener);

        return v;
    }
}
