/*
 * Turns filter selections and a sort key into query-string fragments that each start with "&", so
 * callers can append them to a URL that already has parameters. The two functions share no state
 * and can be called in any order.
 */
package ecommerce.privaza.shopify.config.query

import privaza.android.baselib.model.FilterModel

object QueryBuilder {

    /**
     * Each filter with selections adds "&restrictBy[id]=" followed by its values joined by "|".
     * For example, id 5 with values red and blue gives "&restrictBy[5]=red|blue". A null list, or
     * filters with no selected values, add nothing, so the result may be empty.
     */
    fun buildFilterQuery(filters: ArrayList<FilterModel>? ): String {
        var query = ""

        if (filters != null) {

            for (filterModel in filters) {
                // The !! throws if the list holds a null element.
                val filterValues = filterModel!!.selectedValues

                if (filterValues.size > 0) {
                    query += "&restrictBy[" + filterModel.id + "]="
                }

                for (j in filterValues.indices) {
                    query += filterValues[j].value

                    // The separator goes only between values, never after the last one.
                    if (j != filterValues.size - 1) {
                        query += "|"
                    }
                }
            }
        }

        return query
    }

    /**
     * Keys must match exactly, including case. MANUAL has only an ascending entry, so
     * "MANUAL-DESC" falls back to the default.
     */
    fun toSortQuery(sortOrder: String): String {
        // Maps a sort key such as "PRICE-ASC" to query parameters; anything else sorts by newest first.

        when(sortOrder){
            "CREATED-ASC"->{
                return "&sortBy=created&sortOrder=asc"
            }
            "CREATED-DESC"-> {
                return "&sortBy=created&sortOrder=desc"
            }

            "BEST_SELLING-DESC"->{
                return "&sortBy=best-selling&sortOrder=desc"
            }

            "PRICE-ASC"->{
                return "&sortBy=price&sortOrder=asc"
            }

            "PRICE-DESC"->{
                return "&sortBy=price&sortOrder=desc"
            }
            "TITLE-ASC"->{
                return "&sortBy=title&sortOrder=asc"
            }
            "TITLE-DESC"->{
                return "&sortBy=title&sortOrder=desc"
            }
            "MANUAL-ASC"->{
                return "&sortBy=manual&sortOrder=asc"
            }
        }
        return "&sortBy=created&sortOrder=desc"
    }
}
