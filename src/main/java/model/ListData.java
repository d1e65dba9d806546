package model;

/**
 * The data part of api.response.ListResponse (ActionCenterViewModel's task list answer). Nothing in
 * the app reads its fields, so none are declared; Gson skips the JSON it does not map.
 */
public class ListData {
}
