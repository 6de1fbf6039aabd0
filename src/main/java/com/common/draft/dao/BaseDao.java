/*
 * Provides generic Hibernate data access for subclasses, which supply a SessionFactory; every
 * operation runs on the factory's current session, so callers need a session bound to the current
 * context. Query methods take a FeadConditionDo carrying the entity class, AND and OR condition
 * lists, and optional sort and group settings. genPredicate turns those lists into one Criteria
 * API predicate, which is shared by the list, single, count, greatest and least queries.
 * getCountByHql instead builds an HQL string through genHqlQuery and linkCondition, then binds
 * values by property name. Writes pass each element straight to save, saveOrUpdate or delete.
 */
package com.common.draft.dao;

import com.common.draft.FeadComparator;
import com.common.draft.model.Comparator;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadConditionUnitDo;
import com.common.draft.model.FeadSort;
import com.common.draft.utils.FeadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

public abstract class BaseDao {

    /**
     * The only source of sessions; every public operation reaches the database through it via
     * getSession.
     */
    private final SessionFactory _sessionFactory;

    public BaseDao(SessionFactory _sessionFactory) {
        this._sessionFactory = _sessionFactory;
    }

    /**
     * getCurrentSession returns the session bound to the current context, so repeated calls within
     * one context share the same session and its persistence state.
     */
    public Session getSession() {
        return _sessionFactory.getCurrentSession();
    }

    public final SessionFactory getSessionFactory() {
        return _sessionFactory;
    }

    private static final Logger logger = LogManager.getLogger(BaseDao.class);

    public <T> void update(T data) {
        getSession().saveOrUpdate(data);
    }

    /**
     * Each element gets its own saveOrUpdate call on the current session; nothing is flushed here.
     */
    public <T> void update(Iterable<T> datas) {
        for (T data : datas) {
            getSession().saveOrUpdate(data);
        }
    }

    public <T> void delete(T data) {
        getSession().delete(data);
    }

    public <T> void delete(Iterable<T> datas) {
        for (T data : datas) {
            getSession().delete(data);
        }
    }

    /**
     * Only an Iterable overload exists for save; each element is passed to save in iteration
     * order.
     */
    public <T> void save(Iterable<T> datas) {
        for (T data : datas) {
            getSession().save(data);
        }
    }

    /**
     * pageIndex is 1-based: page 3 with size 20 starts at offset (3-1)*20 = 40, and page 1 starts
     * at 0; values below 1 give a negative offset.
     */
    public List<?> queryListByPage(FeadConditionDo draftConditionDo, int pageIndex, int pageSize) {
        return queryListByIndex(draftConditionDo, (pageIndex - 1) * pageSize, pageSize);
    }

    /**
     * begin is a zero-based row offset and pageSize the row limit; the rows are whole entities of
     * draftConditionDo.getClassType().
     */
    public List<?> queryListByIndex(FeadConditionDo draftConditionDo, int begin, int pageSize) {
        Session session = this.getSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery criteriaQuery = builder.createQuery(draftConditionDo.getClassType());
        Root<?> root = criteriaQuery.from(draftConditionDo.getClassType());
        Predicate predicate = genPredicate(draftConditionDo, builder, root);
        criteriaQuery.select(root);
        // A null predicate means no usable conditions, so every row of the entity type is
        // selected.
        if (predicate != null) {
            criteriaQuery.where(predicate);
        }

        // Sort precedence among several keys follows HashMap iteration order, not insertion order.
        HashMap<String, FeadSort> feadSortMap = draftConditionDo.getOrderBy();
        if (feadSortMap != null && !feadSortMap.isEmpty()) {
            List<Order> orderList = new ArrayList<Order>();
            for (String key : feadSortMap.keySet()) {
                Path path = root.get(key);
                // Any value other than ASC, including null, sorts descending.
                orderList.add((feadSortMap.get(key) == FeadSort.ASC) ? builder.asc(path) : builder.desc(path));
            }
            criteriaQuery.orderBy(orderList);
        }
        // Grouping is added on top of select(root), so each listed property path becomes a
        // group-by column.
        if (!FeadUtil.isEmpty(draftConditionDo.getGroupBy())) {
            List<Path> paths = new ArrayList<Path>();
            for (String prop : draftConditionDo.getGroupBy()) {
                paths.add(root.get(prop));
            }
            criteriaQuery.groupBy(paths);
        }

        Query query = session.createQuery(criteriaQuery);
        // Offset and limit apply after filtering, sorting and grouping.
        query.setFirstResult(begin);
        query.setMaxResults(pageSize);
        return query.getResultList();

    }

    /**
     * getSingleResult throws NoResultException on zero rows, which is caught, logged and turned
     * into null; more than one match throws an exception that is not caught and reaches the
     * caller.
     */
    public Object querySingle(FeadConditionDo draftConditionDo) {
        try {
            Session session = this.getSession();
            CriteriaBuilder builder = session.getCriteriaBuilder();
            CriteriaQuery criteriaQuery = builder.createQuery(draftConditionDo.getClassType());
            Root<?> root = criteriaQuery.from(draftConditionDo.getClassType());
            Predicate predicate = genPredicate(draftConditionDo, builder, root);
            criteriaQuery.select(root);
            if (predicate != null) {
                criteriaQuery.where(predicate);
            }

            Query query = session.createQuery(criteriaQuery);
            return query.getSingleResult();

        } catch (NoResultException e) {
            logger.error("[FeadData->querySingle] result empty");
            return null;
        }
    }

    /**
     * Counts matching rows with count(root); sort and group settings in the condition are ignored.
     */
    public long getCount(FeadConditionDo draftConditionDo) {
        Session session = this.getSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = builder.createQuery(Long.class);
        Root<?> root = criteriaQuery.from(draftConditionDo.getClassType());
        Predicate predicate = genPredicate(draftConditionDo, builder, root);
        criteriaQuery.select(builder.count(root));

        if (predicate != null) {
            criteriaQuery.where(predicate);
        }

        return session.createQuery(criteriaQuery).getSingleResult();
    }

    /**
     * The id attribute is looked up from the metamodel as Long, so getId throws
     * IllegalArgumentException for entities whose id is not Long.
     */
    public long getGreatest(FeadConditionDo draftConditionDo) {
        Session session = this.getSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = builder.createQuery(Long.class);
        Root root = criteriaQuery.from(draftConditionDo.getClassType());
        Predicate predicate = genPredicate(draftConditionDo, builder, root);
        criteriaQuery.select(builder.greatest(root.get(root.getModel().getId(Long.class))));
        if (predicate != null) {
            criteriaQuery.where(predicate);
        }

        // With no matching rows the aggregate is null and is mapped to 0, so an empty result and a
        // greatest id of 0 both return 0.
        Long greatestId = session.createQuery(criteriaQuery).uniqueResult();
        if (greatestId == null) {
            return 0;
        } else {
            return greatestId;
        }
    }

    /**
     * Mirrors getGreatest with least(), including the Long id requirement and the 0 result for no
     * matches.
     */
    public long getLeast(FeadConditionDo draftConditionDo) {
        Session session = this.getSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = builder.createQuery(Long.class);
        Root root = criteriaQuery.from(draftConditionDo.getClassType());
        Predicate predicate = genPredicate(draftConditionDo, builder, root);
        criteriaQuery.select(builder.least(root.get(root.getModel().getId(Long.class))));
        if (predicate != null) {
            criteriaQuery.where(predicate);
        }

        Long leastId = session.createQuery(criteriaQuery).uniqueResult();
        if (leastId == null) {
            return 0;
        } else {
            return leastId;
        }
    }

    public long getCountByHql(FeadConditionDo draftConditionDo) {
        String hql = genHqlQuery(draftConditionDo);
        // genHqlQuery returns "from Entity where ...", so prefixing gives "select count(1) from
        // Entity where ...".
        String countHql = String.format("select count(1) %s", hql);

        // Values are bound to named parameters called after each unit's property, so the HQL
        // fragment for every bound unit needs a matching named parameter.
        Query query = getSession().createQuery(countHql);
        List<FeadConditionUnitDo> draftConditionAnds = draftConditionDo.getAndCondition();
        if (!FeadUtil.isEmpty(draftConditionAnds)) {
            for (FeadConditionUnitDo conditionUnitDo : draftConditionAnds) {
                // Null and emptiness checks carry no value, so no parameter is bound for them.
                if (conditionUnitDo.getComparator() == Comparator.IS_EMPTY
                        || conditionUnitDo.getComparator() == Comparator.IS_NOT_EMPTY
                        || conditionUnitDo.getComparator() == Comparator.IS_NULL
                        || conditionUnitDo.getComparator() == Comparator.IS_NOT_NULL) {
                    continue;
                }

                // Units with a null value are left unbound.
                if (conditionUnitDo.getValue() != null) {
                    if (conditionUnitDo.getComparator() == Comparator.IN) {
                        // IN values are bound as a list; the value has to be an ArrayList or this
                        // cast throws ClassCastException.
                        query.setParameterList(conditionUnitDo.getProperty(), (ArrayList<?>) conditionUnitDo.getValue());
                    } else {
                        query.setParameter(conditionUnitDo.getProperty(), conditionUnitDo.getValue());
                    }
                }
            }
        }
        // OR units are bound by the same rules as the AND units above.
        List<FeadConditionUnitDo> draftConditionOrs = draftConditionDo.getOrCondition();
        if (!FeadUtil.isEmpty(draftConditionOrs)) {
            for (FeadConditionUnitDo conditionUnitDo : draftConditionOrs) {
                if (conditionUnitDo.getComparator() == Comparator.IS_EMPTY
                        || conditionUnitDo.getComparator() == Comparator.IS_NOT_EMPTY
                        || conditionUnitDo.getComparator() == Comparator.IS_NULL
                        || conditionUnitDo.getComparator() == Comparator.IS_NOT_NULL) {
                    continue;
                }

                if (conditionUnitDo.getValue() != null) {
                    if (conditionUnitDo.getComparator() == Comparator.IN) {
                        query.setParameterList(conditionUnitDo.getProperty(), (ArrayList<?>) conditionUnitDo.getValue());
                    } else {
                        query.setParameter(conditionUnitDo.getProperty(), conditionUnitDo.getValue());
                    }
                }
            }
        }
        // count(1) yields a Long; null is mapped to 0.
        Long count = (Long) query.getSingleResult();
        if (count == null) {
            return 0;
        } else {
            return count;
        }
    }

    /**
     * Example: AND units a and b with OR unit c give "from pkg.Entity  where (a and b) and (c)";
     * with neither list present the string has no where clause.
     */
    private String genHqlQuery(FeadConditionDo draftConditionDo) {
        String conditionAnd = "";
        String conditionOr = "";

        List<FeadConditionUnitDo> draftConditionAnds = draftConditionDo.getAndCondition();
        if (!FeadUtil.isEmpty(draftConditionAnds)) {
            for (FeadConditionUnitDo conditionUnitDo : draftConditionAnds) {
                conditionAnd = linkCondition(conditionAnd, conditionUnitDo, true);
            }
        }

        List<FeadConditionUnitDo> draftConditionOrs = draftConditionDo.getOrCondition();
        if (!FeadUtil.isEmpty(draftConditionOrs)) {
            for (FeadConditionUnitDo conditionUnitDo : draftConditionOrs) {
                conditionOr = linkCondition(conditionOr, conditionUnitDo, false);
            }
        }

        // Uses the fully qualified class name as the HQL entity name.
        String hql = String.format("from %s ", draftConditionDo.getClassType().getName());
        // The three branches are exclusive; each list's fragment is already joined by
        // linkCondition, and wrapping both sides in parentheses keeps the OR group from mixing
        // with the AND group.
        if (!FeadUtil.isEmpty(draftConditionAnds) && !FeadUtil.isEmpty(draftConditionOrs)) {
            hql = String.format("%s where (%s) and (%s)", hql, conditionAnd, conditionOr);
        } else if (!FeadUtil.isEmpty(draftConditionAnds) && FeadUtil.isEmpty(draftConditionOrs)) {
            hql = String.format("%s where %s", hql, conditionAnd);
        } else if (FeadUtil.isEmpty(draftConditionAnds) && !FeadUtil.isEmpty(draftConditionOrs)) {
            hql = String.format("%s where %s", hql, conditionOr);
        }
        logger.info("query hql:{}", hql);
        return hql;
    }

    /**
     * A separator is added only before the second and later fragments: "" plus a gives "a", then
     * "a" plus b gives "a and b", or "a or b" when bAnd is false.
     */
    private String linkCondition(String condition, FeadConditionUnitDo conditionUnitDo, boolean bAnd) {
        if (!FeadUtil.isEmpty(condition)) {
            condition += bAnd ? " and " : " or ";
        }
        condition += FeadComparator.parseConditionStr(conditionUnitDo);
        return condition;
    }

    /**
     * Units for which parseCondition returns null are dropped; a null result means no condition
     * survived in either list.
     */
    private Predicate genPredicate(FeadConditionDo draftConditionDo, CriteriaBuilder builder, Root<?> root) {
        List<Predicate> predicateAnd = new ArrayList<Predicate>();
        List<Predicate> predicatesOr = new ArrayList<Predicate>();
        List<FeadConditionUnitDo> draftConditionDoAnds = draftConditionDo.getAndCondition();
        if (draftConditionDoAnds != null) {
            for (FeadConditionUnitDo conditionUnitDo : draftConditionDoAnds) {
                Predicate predicate = FeadComparator.parseCondition(conditionUnitDo, builder, root);
                if (predicate != null) {
                    predicateAnd.add(predicate);
                }
            }
        }
        List<FeadConditionUnitDo> draftConditionDoOrs = draftConditionDo.getOrCondition();
        if (draftConditionDoOrs != null) {
            for (FeadConditionUnitDo conditionUnitDo : draftConditionDoOrs) {
                Predicate predicate = FeadComparator.parseCondition(conditionUnitDo, builder, root);
                if (predicate != null) {
                    predicatesOr.add(predicate);
                }
            }
        }

        Predicate predicate = null;
        // The three checks are exclusive. Example: AND [p1, p2] with OR [p3, p4] gives p1 AND p2
        // AND (p3 OR p4), so the OR group only narrows rows that already match every AND unit.
        if (!predicateAnd.isEmpty() && predicatesOr.isEmpty()) {
            predicate = builder.and(predicateAnd.toArray(new Predicate[predicateAnd.size()]));
        }
        if (predicateAnd.isEmpty() && !predicatesOr.isEmpty()) {
            predicate = builder.or(predicatesOr.toArray(new Predicate[predicatesOr.size()]));
        }
        if (!predicateAnd.isEmpty() && !predicatesOr.isEmpty()) {
            predicate = builder.and(builder.and(predicateAnd.toArray(new Predicate[predicateAnd.size()])),
                    builder.or(predicatesOr.toArray(new Predicate[predicatesOr.size()])));
        }

        return predicate;
    }
}
