package com.zenneren.fragment;

import com.zenneren.realm.Medias;

/**
 * One full-screen page of ViewArticleMediaActivity: the same page as ViewMediaFragment, for an
 * article's media.
 */
public class ViewArticleMediaFragment extends ViewMediaFragment {

    public static ViewArticleMediaFragment createFragment(Medias medias) {
        ViewArticleMediaFragment fragment = new ViewArticleMediaFragment();
        fragment.setArguments(createArguments(medias.getFilePath(), medias.getThumb(), medias.isVideo()));
        return fragment;
    }
}
