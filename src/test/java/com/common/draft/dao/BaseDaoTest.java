/*
 * Runs BaseDao's save, update, delete and query methods through Example.ItemDao against an
 * in-memory H2 database. One session factory serves the whole class. Before each test, five items
 * are saved inside a new transaction on the thread's current session, and after the test that
 * transaction is rolled back, so no test sees another's rows. Every expected count and name below
 * is worked out from those five name/note pairs.
 */
package com.common.draft.dao;

import static com.common.draft.example.Example.condition;
import static com.common.draft.example.Example.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.common.draft.example.Example;
import com.common.draft.example.Item;
import com.common.draft.model.Comparator;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadSort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BaseDaoTest {

    /**
     * Built once in open and closed in close; with create-drop, the schema lasts only as long as
     * this factory.
     */
    private static SessionFactory sessionFactory;

    private static Example.ItemDao dao;

    /**
     * The five rows saved for the current test, in save order; tests index into it to reach a row
     * or its generated id.
     */
    private List<Item> items;

    @BeforeClass
    public static void open() {
        sessionFactory = Example.buildSessionFactory();
        dao = new Example.ItemDao(sessionFactory);
    }

    @AfterClass
    public static void close() {
        sessionFactory.close();
    }

    /** Each test sees these five rows in its own transaction, rolled back after it. */
    @Before
    public void saveRows() {
        // Begun before saving, so that the rollback in rollback() undoes everything the test
        // wrote.
        sessionFactory.getCurrentSession().beginTransaction();
        // Pairs of name and note. The notes x, null, empty, y and null give each comparator in
        // comparatorsAgreeOnBothPaths its own count.
        items = Example.items("apple", "x", "banana", null, "cherry", "", "date", "y", "elder", null);
        dao.save(items);
    }

    @After
    public void rollback() {
        sessionFactory.getCurrentSession().getTransaction().rollback();
    }

    /**
     * Query results come back untyped, so each row is cast to Item.
     */
    private static List<String> names(List<?> rows) {
        List<String> names = new ArrayList<String>();
        for (Object row : rows) {
            names.add(((Item) row).getName());
        }
        return names;
    }

    /**
     * A condition with a single and-unit and no or-part.
     */
    private static FeadConditionDo and(String property, Comparator comparator, Object value) {
        return condition(Arrays.asList(unit(property, comparator, value)), null);
    }

    @Test
    public void saveStoresEveryEntity() {
        // A condition whose two lists are both null restricts nothing, so all five rows count.
        assertEquals(5, dao.getCount(condition(null, null)));
    }

    @Test
    public void updateInsertsNewAndWritesDetached() {
        // fig has no id yet, so update is expected to insert it.
        Item fig = Example.items("fig", "w").get(0);
        dao.update(fig);
        Session session = dao.getSession();
        // Flushing and clearing detaches every loaded item. The updates below then act on detached
        // instances, and the final gets read the database rather than the session cache.
        session.flush();
        session.clear();
        items.get(0).setName("apricot");
        dao.update(items.get(0));
        items.get(1).setName("blueberry");
        dao.update(items.subList(1, 2));
        session.flush();
        session.clear();
        assertEquals("fig", session.get(Item.class, fig.getId()).getName());
        assertEquals("apricot", session.get(Item.class, items.get(0).getId()).getName());
        assertEquals("blueberry", session.get(Item.class, items.get(1).getId()).getName());
    }

    @Test
    public void deleteRemovesRows() {
        dao.delete(items.get(0));
        dao.delete(items.subList(1, 3));
        // Removing apple, banana and cherry leaves only date and elder; start index 0 with up to
        // 10 rows returns both.
        assertEquals(Arrays.asList("date", "elder"), names(dao.queryListByIndex(condition(null, null), 0, 10)));
    }

    @Test
    public void queryListCombinesGroupsSortsAndPages() {
        // (note is not null and name <> elder) and (name like %a% or name = elder)
        FeadConditionDo condition = condition(
                Arrays.asList(unit("note", Comparator.IS_NOT_NULL, null), unit("name", Comparator.NOT_EQUAL, "elder")),
                Arrays.asList(unit("name", Comparator.LIKE, "%a%"), unit("name", Comparator.EQUAL, "elder")));
        condition.setOrderBy(new HashMap<String, FeadSort>());
        condition.getOrderBy().put("name", FeadSort.DESC);
        // note is not null keeps apple, cherry and date; the or-part keeps apple and date; sorting
        // by name descending gives date, apple.
        assertEquals(Arrays.asList("date", "apple"), names(dao.queryListByPage(condition, 1, 10)));

        FeadConditionDo all = condition(null, null);
        all.setOrderBy(new HashMap<String, FeadSort>());
        all.getOrderBy().put("name", FeadSort.ASC);
        // Sorted ascending, the names run apple, banana, cherry, date, elder. Page 2 of size 2 is
        // cherry, date, so pages count from 1.
        assertEquals(Arrays.asList("cherry", "date"), names(dao.queryListByPage(all, 2, 2)));
    }

    @Test
    public void querySingleReturnsMatchOrNull() {
        assertEquals("banana", ((Item) dao.querySingle(and("name", Comparator.EQUAL, "banana"))).getName());
        // When nothing matches, querySingle returns null rather than failing.
        assertNull(dao.querySingle(and("name", Comparator.EQUAL, "fig")));
        dao.delete(items.subList(1, 5));
        // After banana through elder are deleted, only apple is left for an unrestricted query.
        assertEquals("apple", ((Item) dao.querySingle(condition(null, null))).getName());
    }

    @Test
    public void getCountCountsMatches() {
        // apple, cherry and date have a note; cherry's empty note is not null.
        assertEquals(3, dao.getCount(and("note", Comparator.IS_NOT_NULL, null)));
    }

    @Test
    public void greatestAndLeastIdOfMatches() {
        FeadConditionDo condition = and("note", Comparator.IS_NOT_EMPTY, null);
        // Only the notes x and y pass, because a null note fails <> ''. The assertions rely on ids
        // growing in save order, so date's id is the greatest and apple's the least.
        assertEquals((long) items.get(3).getId(), dao.getGreatest(condition));
        assertEquals((long) items.get(0).getId(), dao.getLeast(condition));
        // With no match, both return 0.
        assertEquals(0, dao.getGreatest(and("name", Comparator.EQUAL, "fig")));
        assertEquals(0, dao.getLeast(and("name", Comparator.EQUAL, "fig")));
    }

    @Test
    public void getCountByHqlBindsAndAndOrParts() {
        // name in (banana, cherry, date) and (note is null or id > id of cherry)
        FeadConditionDo condition = condition(
                Arrays.asList(unit("name", Comparator.IN, new ArrayList<String>(Arrays.asList("banana", "cherry", "date")))),
                Arrays.asList(unit("note", Comparator.IS_NULL, null), unit("id", Comparator.GREATER_THAN, items.get(2).getId())));
        // The in-part keeps banana, cherry and date. banana has a null note and date's id exceeds
        // cherry's, while cherry passes neither, giving 2.
        assertEquals(2, dao.getCountByHql(condition));
    }

    /** Every comparator selects the same rows through the criteria path and the HQL path. */
    @Test
    public void comparatorsAgreeOnBothPaths() {
        // Each case is comparator, value and expected count over the notes x, null, empty, y,
        // null. A null note fails every comparison except IS_NULL, so NOT_EQUAL x counts only the
        // empty note and y.
        Object[][] cases = {
            { Comparator.EQUAL, "x", 1 }, { Comparator.NOT_EQUAL, "x", 2 },
            { Comparator.GREATER_THAN, "x", 1 }, { Comparator.LESS_THAN, "y", 2 },
            { Comparator.LIKE, "%y%", 1 }, { Comparator.IN, new ArrayList<String>(Arrays.asList("x", "y")), 2 },
            { Comparator.IS_NULL, null, 2 }, { Comparator.IS_NOT_NULL, null, 3 },
            { Comparator.IS_EMPTY, null, 1 }, { Comparator.IS_NOT_EMPTY, null, 2 } };
        for (Object[] c : cases) {
            FeadConditionDo condition = and("note", (Comparator) c[0], c[1]);
            // c[2] is an Integer held as Object; casting to int and then long selects the long
            // overload of assertEquals.
            assertEquals(c[0] + " by criteria", (long) (int) c[2], dao.getCount(condition));
            assertEquals(c[0] + " by HQL", (long) (int) c[2], dao.getCountByHql(condition));
        }
        // A value comparator with no value is dropped from the criteria query.
        assertEquals(5, dao.getCount(and("note", Comparator.EQUAL, null)));
    }
}
