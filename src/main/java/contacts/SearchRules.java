package contacts;

import common.SearchCriterion;

/**
 * Which search criteria the custom fields can answer.
 */
class SearchRules {

  // The built-in fields have the criterion types 1 to 23; higher types are custom fields.
  static boolean isSupported(SearchCriterion criterion) {
    return criterion.fieldId > 23;
  }
}
