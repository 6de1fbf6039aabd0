/*
 * Builds an H2 session factory for Item, plus helpers that make conditions and items, used by
 * BaseDaoTest and by main. main begins a transaction on the thread's current session before any
 * DAO call, saves four items, runs each query for one and/or condition, then commits and closes
 * the factory. Every condition made here carries Item as its class type.
 */
package com.common.draft.example;

import com.common.draft.dao.BaseDao;
import com.common.draft.model.Comparator;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadConditionUnitDo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Saves a few items in H2 in memory and prints what BaseDao's queries return for a condition with
 * an "and" part and an "or" part.
 */
public class Example {

    public static class ItemDao extends BaseDao {

        public ItemDao(SessionFactory sessionFactory) {
            super(sessionFactory);
        }
    }

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections. create-drop
     * creates the Item table when the factory is built and drops it on close. The thread context
     * binds getCurrentSession to the calling thread.
     */
    public static SessionFactory buildSessionFactory() {
        return new Configuration()
                .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
                .setProperty("hibernate.connection.url", "jdbc:h2:mem:draft;DB_CLOSE_DELAY=-1")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "create-drop")
                .setProperty("hibernate.current_session_context_class", "thread")
                .addAnnotatedClass(Item.class)
                .buildSessionFactory();
    }

    public static FeadConditionUnitDo unit(String property, Comparator comparator, Object value) {
        FeadConditionUnitDo unit = new FeadConditionUnitDo();
        unit.setProperty(property);
        unit.setComparator(comparator);
        unit.setValue(value);
        return unit;
    }

    /**
     * Either list may be null; the tests treat a null list as no restriction.
     */
    public static FeadConditionDo condition(List<FeadConditionUnitDo> ands, List<FeadConditionUnitDo> ors) {
        FeadConditionDo condition = new FeadConditionDo();
        condition.setClassType(Item.class);
        condition.setAndCondition(ands);
        condition.setOrCondition(ors);
        return condition;
    }

    /**
     * Arguments are read in pairs, name then note, so an odd count throws
     * ArrayIndexOutOfBoundsException at the last name.
     */
    public static List<Item> items(String... namesAndNotes) {
        List<Item> items = new ArrayList<Item>();
        for (int i = 0; i < namesAndNotes.length; i += 2) {
            Item item = new Item();
            item.setName(namesAndNotes[i]);
            item.setNote(namesAndNotes[i + 1]);
            items.add(item);
        }
        return items;
    }

    public static void main(String[] args) {
        SessionFactory sessionFactory = buildSessionFactory();
        ItemDao dao = new ItemDao(sessionFactory);
        Transaction transaction = sessionFactory.getCurrentSession().beginTransaction();
        dao.save(items("apple", "red", "banana", null, "cherry", "", "date", "brown"));

        // name in (apple, banana, cherry) and (note is null or note like 'r%')
        FeadConditionDo condition = condition(
                Arrays.asList(unit("name", Comparator.IN, new ArrayList<String>(Arrays.asList("apple", "banana", "cherry")))),
                Arrays.asList(unit("note", Comparator.IS_NULL, null), unit("note", Comparator.LIKE, "r%")));
        // apple matches by its note like r% and banana by its null note; cherry's empty note
        // passes neither, so two rows print and getCount gives 2.
        for (Object row : dao.queryListByPage(condition, 1, 10)) {
            Item item = (Item) row;
            System.out.println("row: id=" + item.getId() + " name=" + item.getName() + " note=" + item.getNote());
        }
        // date is the only match, so single is not null here.
        Item single = (Item) dao.querySingle(condition(Arrays.asList(unit("name", Comparator.EQUAL, "date")), null));
        System.out.println("querySingle(name = date): " + single.getName() + " " + single.getNote());
        System.out.println("getCount: " + dao.getCount(condition));
        // These are the greatest and least ids among apple and banana.
        System.out.println("getGreatest: " + dao.getGreatest(condition));
        System.out.println("getLeast: " + dao.getLeast(condition));
        System.out.println("getCountByHql: " + dao.getCountByHql(condition));
        transaction.commit();
        sessionFactory.close();
    }
}
