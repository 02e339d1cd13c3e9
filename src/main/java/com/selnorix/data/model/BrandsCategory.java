/*
 * Groups a list of BrandsItem under a title and a category string; the constructor stores the
 * given list reference rather than a copy.
 */
package com.selnorix.data.model;

import java.util.List;

public class BrandsCategory {

        public String cat_title;

        public List<BrandsItem> brandsItemsList;

        public String category;

            public BrandsCategory(){

            }
            public BrandsCategory(String cat_title,List<BrandsItem> brandsItemsList,String category){
                this.cat_title = cat_title;
                this.brandsItemsList = brandsItemsList;
                this.category = category;
            }
}
